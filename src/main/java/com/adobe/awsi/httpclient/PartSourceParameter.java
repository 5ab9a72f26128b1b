/*
 * Wraps a commons-httpclient PartSource as a multipart parameter, taking its file name from the
 * source. A null source gives a null name and makes isNull true.
 */
package com.adobe.awsi.httpclient;

import com.adobe.awsi.MultiPartParameter;

import org.apache.commons.httpclient.methods.multipart.PartSource;

public class PartSourceParameter extends MultiPartParameter
{
	private PartSource partSource;

	public PartSourceParameter(PartSource partSource)
	{
		this(partSource, null);
	}
	
	public PartSourceParameter(PartSource partSource, String contentType)
	{
	    super(getFileName(partSource), contentType);
		this.partSource = partSource;
	}
	
	/**
	 * Static and null-checked because it runs inside the super call, before the field is set.
	 */
	private static String getFileName(PartSource partSource)
	{
		return (partSource == null ? null : partSource.getFileName()); 
	}
	
	public boolean isNull()
	{
		return partSource == null;
	}

	public PartSource getPartSource()
	{
		return partSource;
	}

}
