/*
 * Wraps any failure of sending a request as one checked exception.
 */
package com.adobe.awsi;

public class HttpException extends Exception
{
	private static final long serialVersionUID = 1L;

	public HttpException(Throwable cause)
	{
		super(cause);
	}
}
