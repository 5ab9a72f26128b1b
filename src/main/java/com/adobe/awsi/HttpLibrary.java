package com.adobe.awsi;

import java.io.OutputStream;
import java.util.Map;

/**
 * Sends one HTTP request and writes the response body into the given stream.
 */
public interface HttpLibrary
{
	HttpResponse perform(HttpRequest.Method method, String requestURL, Map<String, String> headers,
			Map<String, Parameter> parameters, OutputStream outputStream) throws HttpException;

	void setProxy(String host, int port);
}
