/*
 * Holds one string value with an optional content type; a null value makes the parameter null.
 */
package com.adobe.awsi;

public class StringParameter extends Parameter
{
	private String value;

	public StringParameter(String value)
	{
		this(value, null);
	}

	public StringParameter(String value, String contentType)
	{
		super(contentType);
		this.value = value;
	}

	public boolean isNull()
	{
		return value == null;
	}

	public String toString()
	{
		return value;
	}
}
