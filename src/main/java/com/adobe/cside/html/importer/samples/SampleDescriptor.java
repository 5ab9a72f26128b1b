/*
 * Wraps one feed item node and reads its title, link, guid, description and other fields as text.
 * It can download the archive that the item links to into a temporary zip file.
 */
package com.adobe.cside.html.importer.samples;

import com.adobe.awsi.HttpRequest;
import com.adobe.awsi.ResponseNode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public class SampleDescriptor 
{
	// never modified, all field lookups go through it
	private ResponseNode responseNode;
	private String fName;
	private File ownLocalFilePath;
	
	private SampleDescriptor(ResponseNode aNode)
	{
		responseNode = aNode;
		fillNameFromNode();
	}
	
	/**
	 * Splits the URL into server and path for HttpRequest and streams the response into the target
	 * file. Any failure is rethrown as a CoreException.
	 */
	public void downloadOneSampleByURL(String aSingleSampleURL, File aTargetFile) throws CoreException
	{
		try 
		{
			String server = Utils.getServer(aSingleSampleURL);
			String path = Utils.getPath(aSingleSampleURL);
			HttpRequest request = new HttpRequest(HttpRequest.Method.POST, server, path);
			try (FileOutputStream fileOutputStream = new FileOutputStream(aTargetFile))
			{
				request.perform(fileOutputStream);
			}
		}
		catch (Exception e) 
		{
			Utils.throwOnException(e, "Failed to download sample");
		}
	}

	/**
	 * Creates the temp file first. throwOnException always throws, so the download never runs with
	 * a null target.
	 */
	public void downloadOwnCode() throws CoreException
	{
		try 
		{
			ownLocalFilePath = getLocalFilePathForURL(getName());
		}
		catch (IOException ex) 
		{
			Utils.throwOnException(ex, "Can't create zip for sample download");
		}
		
		downloadOneSampleByURL(getOwnRemoteURL(), ownLocalFilePath);		
	}
	
	public String getDescription()
	{
		return getGeneric("description");
	}
	
	/**
	 * Returns "" instead of null when the child node is missing, so callers such as
	 * isMultiProjectSample can call methods on the result.
	 */
	private String getGeneric(String aNodeExpression)
	{
		String value = "";
		ResponseNode desc = responseNode.child(aNodeExpression);
		
		if (null != desc)
		{
			value = desc.text();
		}
		
		return value;
	}
	
	/**
	 * File.createTempFile requires a prefix of at least three characters, so a title that is too
	 * short is rejected. The file is deleted when the JVM exits.
	 */
	public File getLocalFilePathForURL(String name) throws IOException
	{
		String suffix = ".zip";
		File file = File.createTempFile(name, suffix);
		file.deleteOnExit();
		
		return file;
	}
	
	private void fillNameFromNode()
	{
		fName = getGeneric("title");
	}
	
	public String getName() 
	{
		return fName;
	}
	
	public File getOwnLocalArchivePath()
	{
		return ownLocalFilePath;
	}
	
	public String getOwnRemoteURL()
	{
		return getGeneric("link");	
	}
	
	public String getGUID()
	{
		return getGeneric("guid");
	}
	
	public boolean isMultiProjectSample()
	{
		return getGeneric("multiProject").equals("true");
	}

	/**
	 * throwOnCondition(true, ...) always throws, so the constructor never receives a null node.
	 */
	public static SampleDescriptor createFrom(ResponseNode aNode) throws CoreException 
	{
		if (aNode == null) 
		{
			Utils.throwOnCondition(true, "Can't create sample descriptor with null node");
		}
		return new SampleDescriptor(aNode);
	}

	public List<ResponseNode> getSubProjects() 
	{
		return responseNode.child("projects").children("project");
	}
}
