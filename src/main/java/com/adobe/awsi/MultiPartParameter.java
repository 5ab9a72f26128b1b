package com.adobe.awsi;

/**
 * A parameter sent as a file part of a multi-part request.
 */
public abstract class MultiPartParameter extends Parameter
{
	private String fileName;

	protected MultiPartParameter(String fileName, String contentType)
	{
		super(contentType);
		this.fileName = fileName;
	}

	public String getFileName()
	{
		return fileName;
	}

	public boolean isMultiPartNeeded()
	{
		return true;
	}
}
