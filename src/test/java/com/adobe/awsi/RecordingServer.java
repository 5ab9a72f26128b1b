/*
 * Test HTTP server wrapped as a JUnit rule: before binds loopback and starts it, after stops it,
 * and in between the test fills files and reads requests.
 */
package com.adobe.awsi;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;

/**
 * An HTTP server on loopback for the tests, running while the rule is in force: answers 200 with
 * the bytes put under a path, 404 for any other path, and records each request it receives.
 */
public class RecordingServer extends ExternalResource
{
	public static class Request
	{
		public String method;
		public String uri;
		public Headers headers;
		public String body;
	}

	/**
	 * Concurrent collections, since the handler fills them on server threads while the test thread
	 * reads them.
	 */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final List<Request> requests = new CopyOnWriteArrayList<Request>();
	private final int port;
	private HttpServer server;

	/**
	 * Port 0 picks a free port; port() then reports the one that was bound.
	 */
	public RecordingServer(int port)
	{
		this.port = port;
	}

	@Override
	public void before() throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Request request = new Request();
			request.method = exchange.getRequestMethod();
			request.uri = exchange.getRequestURI().toString();
			request.headers = exchange.getRequestHeaders();
			request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Recorded before the response goes out, so once a client has its answer the request
			// is already in the list.
			requests.add(request);
			// Looked up by path alone, so a query such as ?x=0 does not change which bytes are
			// served, and an unknown path gets 404.
			byte[] file = files.get(exchange.getRequestURI().getPath());
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
			try (OutputStream body = exchange.getResponseBody())
			{
				if (file != null)
				{
					body.write(file);
				}
			}
		});
		server.start();
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public String url()
	{
		return "http://localhost:" + port();
	}

	@Override
	public void after()
	{
		server.stop(0);
	}
}
