package com.adobe.awsi;

/**
 * A request parameter. toString gives a string parameter's value.
 */
public abstract class Parameter
{
	private String contentType;

	protected Parameter(String contentType)
	{
		this.contentType = contentType;
	}

	public String getContentType()
	{
		return contentType;
	}

	/**
	 * Null leaves the part's transfer encoding out.
	 */
	public String getTransferEncoding()
	{
		return null;
	}

	public abstract boolean isNull();

	public boolean isMultiPartNeeded()
	{
		return false;
	}
}
