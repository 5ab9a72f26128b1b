/*
 * Runs HttpRequest against a RecordingServer on loopback, checking the status, the method sent,
 * XML reading through ResponseNode, and byte-exact streaming of a body.
 */
package com.adobe.awsi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

public class HttpRequestTest
{
	/**
	 * Port 0 lets the system pick a free port for each test.
	 */
	@Rule
	public RecordingServer server = new RecordingServer(0);

	@Test
	public void postedFeedIsReadThroughResponseNodes() throws Exception
	{
		// Two items, where only the second has a link and a title padded with spaces.
		server.files.put("/feed.xml", ("<rss><channel><description>Samples</description>"
				+ "<item><title>Alpha</title></item>"
				+ "<item><title> Beta </title><link>http://samples.example/beta.zip</link></item>"
				+ "</channel></rss>").getBytes(StandardCharsets.UTF_8));

		HttpResponse response = new HttpRequest(HttpRequest.Method.POST, server.url(), "/feed.xml").perform();

		assertTrue(response.succeeded());
		assertEquals("POST", server.requests.get(0).method);
		ResponseNode channel = response.getRootNode().child("channel");
		assertEquals("Samples", channel.child_text("description"));
		List<ResponseNode> items = channel.children("item");
		assertEquals(2, items.size());
		assertEquals("Alpha", items.get(0).child("title").text());
		// text trims, so " Beta " reads as "Beta".
		assertEquals("Beta", items.get(1).child_text("title"));
		assertEquals("http://samples.example/beta.zip", items.get(1).child_text("link"));
		assertNull(items.get(0).child("link"));
	}

	@Test
	public void missingPathIsNoSuccessAndNoXml() throws Exception
	{
		// No bytes are put under this path, so the server answers 404 with no body, which
		// getRootNode cannot parse.
		HttpResponse response = new HttpRequest(HttpRequest.Method.POST, server.url(), "/missing.xml").perform();

		assertFalse(response.succeeded());
		assertNull(response.getRootNode());
	}

	@Test
	public void performWritesBodyIntoGivenStream() throws Exception
	{
		// The 0xff byte is not valid UTF-8, so only a byte-exact copy passes.
		byte[] zip = { 'P', 'K', 3, 4, 0, (byte) 0xff };
		server.files.put("/sample.zip", zip);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		assertTrue(new HttpRequest(HttpRequest.Method.POST, server.url(), "/sample.zip").perform(out).succeeded());
		assertArrayEquals(zip, out.toByteArray());
	}
}
