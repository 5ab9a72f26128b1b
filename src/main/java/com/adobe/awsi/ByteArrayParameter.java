/*
 * Wraps an in-memory byte array as a file part, with a file name and an optional content type;
 * isNull reports a null array.
 */
package com.adobe.awsi;

public class ByteArrayParameter extends MultiPartParameter
{
	private byte[] byteArray;

	public ByteArrayParameter(String fileName, byte[] byteArray)
	{
		this(fileName, byteArray, null);
	}

	public ByteArrayParameter(String fileName, byte[] byteArray, String contentType)
	{
		super(fileName, contentType);
		this.byteArray = byteArray;
	}

	public boolean isNull()
	{
		return byteArray == null;
	}

	public byte[] getByteArray()
	{
		return byteArray;
	}
}
