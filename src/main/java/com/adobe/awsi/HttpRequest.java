/*
 * Builds a request from a method, a server prefix and a path, and sends it through a new
 * HttpClientLibrary with no headers or parameters; the body goes to memory or to the caller's
 * stream.
 */
package com.adobe.awsi;

import com.adobe.awsi.httpclient.HttpClientLibrary;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class HttpRequest
{
	public enum Method { GET, POST, PUT, HEAD, DELETE }

	private Method method;
	private String requestURL;

	public HttpRequest(Method method, String server, String path)
	{
		this.method = method;
		// Joined as is, with no separator added.
		this.requestURL = server + path;
	}

	/**
	 * Keeps the response body in memory, where HttpResponse.getRootNode can read it.
	 */
	public HttpResponse perform() throws HttpException
	{
		return perform(new ByteArrayOutputStream());
	}

	public HttpResponse perform(OutputStream outputStream) throws HttpException
	{
		HttpLibrary library = new HttpClientLibrary();
		return library.perform(method, requestURL, new HashMap<String, String>(), new HashMap<String, Parameter>(), outputStream);
	}
}
