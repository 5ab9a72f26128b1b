/*
 * Drives HttpClientLibrary directly against a RecordingServer, checking how each method carries
 * parameters: a GET as a query string, a POST as form fields or multipart parts, a PUT as one raw
 * body or as parts. It also covers an unreachable server and a proxy.
 */
package com.adobe.awsi.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.adobe.awsi.ByteArrayParameter;
import com.adobe.awsi.FileParameter;
import com.adobe.awsi.HttpException;
import com.adobe.awsi.HttpRequest.Method;
import com.adobe.awsi.Parameter;
import com.adobe.awsi.RecordingServer;
import com.adobe.awsi.StringParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.junit.Rule;
import org.junit.Test;

public class HttpClientLibraryTest
{
	@Rule
	public RecordingServer server = new RecordingServer(0);
	private HttpClientLibrary library = new HttpClientLibrary();
	/**
	 * Insertion order is kept, which the ordered regexes of the multipart tests depend on.
	 */
	private Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();

	/**
	 * Returns the first recorded request, so callers that send more than once clear
	 * server.requests between sends.
	 */
	private RecordingServer.Request send(Method method, String path) throws HttpException
	{
		library.perform(method, server.url() + path, Collections.<String, String>emptyMap(), parameters, new ByteArrayOutputStream());
		return server.requests.get(0);
	}

	private File tempFile(String content) throws Exception
	{
		// The "upload" prefix is what the file-part regexes match in the filename attribute.
		File file = File.createTempFile("upload", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void getSendsQueryStringAndHeaders() throws Exception
	{
		parameters.put("q", new StringParameter("a b"));
		parameters.put("n", new StringParameter("1"));

		library.perform(Method.GET, server.url() + "/search?x=0", Collections.singletonMap("X-Token", "secret"), parameters, new ByteArrayOutputStream());

		RecordingServer.Request request = server.requests.get(0);
		assertEquals("GET", request.method);
		// Parameters follow the query already in the URL after an ampersand, in insertion order,
		// and the space of "a b" is encoded as a plus.
		assertEquals("/search?x=0&q=a+b&n=1", request.uri);
		assertEquals("secret", request.headers.getFirst("X-Token"));
	}

	@Test
	public void postSendsFormFields() throws Exception
	{
		parameters.put("name", new StringParameter("sample one"));
		// A null value is left out, so the body holds only the name field.
		parameters.put("empty", new StringParameter(null));

		RecordingServer.Request request = send(Method.POST, "/form");

		assertTrue(request.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
		assertEquals("name=sample+one", request.body);
	}

	@Test
	public void postSendsEachMultipartParameter() throws Exception
	{
		parameters.put("text", new StringParameter("plain value"));
		// The three file-part kinds each carry a filename attribute; the string parameter goes as
		// a part with none.
		parameters.put("file", new FileParameter(tempFile("file content"), "text/plain"));
		parameters.put("bytes", new ByteArrayParameter("bytes.bin", "byte content".getBytes(StandardCharsets.UTF_8)));
		parameters.put("source", new PartSourceParameter(new ByteArrayPartSource("source.txt", "source content".getBytes(StandardCharsets.UTF_8))));

		RecordingServer.Request request = send(Method.POST, "/upload");

		assertTrue(request.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
		// The regex needs the four parts in the order they were put.
		assertTrue(request.body, request.body.matches("(?s).*name=\"text\".*plain value"
				+ ".*name=\"file\"; filename=\"upload.*Content-Type: text/plain.*file content"
				+ ".*name=\"bytes\"; filename=\"bytes.bin\".*byte content"
				+ ".*name=\"source\"; filename=\"source.txt\".*source content.*"));
	}

	@Test
	public void putSendsOneParameterAsBodyAndSeveralAsParts() throws Exception
	{
		// One file parameter alone becomes the whole body, and its content type becomes the
		// request's Content-Type.
		parameters.put("file", new FileParameter(tempFile("whole body"), "text/plain"));
		RecordingServer.Request request = send(Method.PUT, "/one");
		assertEquals("PUT", request.method);
		assertEquals("text/plain", request.headers.getFirst("Content-Type"));
		assertEquals("whole body", request.body);

		server.requests.clear();
		// A second parameter turns the PUT into multipart with both parts, the file first.
		parameters.put("text", new StringParameter("field"));
		request = send(Method.PUT, "/several");
		assertTrue(request.body, request.body.matches("(?s).*name=\"file\".*whole body.*name=\"text\".*field.*"));

		server.requests.clear();
		parameters.clear();
		// A lone string parameter also goes as the raw body.
		parameters.put("text", new StringParameter("string body"));
		assertEquals("string body", send(Method.PUT, "/string").body);

		// A part source has no single-body form, so alone it still goes as a part.
		server.requests.clear();
		parameters.clear();
		parameters.put("source", new PartSourceParameter(new ByteArrayPartSource("source.txt", "source content".getBytes(StandardCharsets.UTF_8))));
		request = send(Method.PUT, "/source");
		assertTrue(request.body, request.body.matches("(?s).*name=\"source\"; filename=\"source.txt\".*source content.*"));
	}

	@Test
	public void unreachableServerGivesHttpException() throws Exception
	{
		// Binds a free port and closes it again at once, so in the normal case nothing listens
		// there when the request is sent.
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		try
		{
			library.perform(Method.GET, "http://localhost:" + port + "/", Collections.<String, String>emptyMap(), parameters, new ByteArrayOutputStream());
			fail("no HttpException");
		}
		catch (HttpException expected)
		{
		}
	}

	@Test
	public void setProxySendsRequestToProxy() throws Exception
	{
		// HTTP_CLIENT is a static field, so a proxy set here would stay for later tests; a copy of
		// its host configuration is restored in finally.
		HostConfiguration saved = new HostConfiguration(HttpClientLibrary.HTTP_CLIENT.getHostConfiguration());
		try
		{
			// The recording server itself acts as the proxy.
			library.setProxy("localhost", server.port());
			// The hosts file knows no such name, so only the proxy can answer.
			library.perform(Method.GET, "http://unknown.example/through/proxy", Collections.<String, String>emptyMap(), parameters, new ByteArrayOutputStream());
		}
		finally
		{
			HttpClientLibrary.HTTP_CLIENT.setHostConfiguration(saved);
		}
		// Through a proxy the request line carries the absolute URL, which the server records as
		// the URI.
		assertEquals("http://unknown.example/through/proxy", server.requests.get(0).uri);
	}
}
