/*
 * Static helpers that turn a condition or an exception into a CoreException tagged with the plugin
 * id, and split a URL into its server and path parts.
 */
package com.adobe.cside.html.importer.samples;

import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class Utils 
{
	public static void throwOnCondition(boolean aCondition, String aMessage) throws CoreException
	{
		if (aCondition)
		{
			Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, aMessage, null);
			throw new CoreException(status);
		}	
	}
	
	/**
	 * Always throws; the caller's exception is kept as the status cause.
	 */
	public static void throwOnException(Exception anException, String aMessage) throws CoreException
	{
        Status status = new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.ERROR, aMessage, anException);
        throw new CoreException(status);
	}

	public static String getServer(String anURL) throws URISyntaxException 
	{
		URI uri = new URI(anURL);
		
		
		return uri.getScheme() + "://" + uri.getHost() + (uri.getPort() == -1 ? "" : ":" + uri.getPort());
	}

	public static String getPath(String anURL) throws URISyntaxException 
	{
		URI uri = new URI(anURL);
		return uri.getPath();
	}
}
