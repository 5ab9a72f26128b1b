/*
 * Holds the status, headers and body stream of one response; succeeded tests for a 2xx status, and
 * getRootNode parses an in-memory body as XML into a ResponseNode tree.
 */
package com.adobe.awsi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class HttpResponse
{
	private int statusCode;
	private Map<String, String> headers;
	private OutputStream body;

	public HttpResponse(int statusCode, Map<String, String> headers, OutputStream body)
	{
		this.statusCode = statusCode;
		this.headers = headers;
		this.body = body;
	}

	public boolean succeeded()
	{
		// Only 200 to 299 count, so a 404 or a 304 gives false.
		return statusCode >= 200 && statusCode < 300;
	}

	/**
	 * The document element of the in-memory body, or null when the body is no XML.
	 */
	public ResponseNode getRootNode()
	{
		try
		{
			byte[] bytes = ((ByteArrayOutputStream) body).toByteArray();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
			return new ResponseNode(document.getDocumentElement());
		}
		catch (Exception e)
		{
			// Any failure gives null, including an empty body or a body stream that is not a
			// ByteArrayOutputStream.
			return null;
		}
	}
}
