/*
 * Stand-in for the remote samples server (ElementConstants.DEFAULT_HOST), which can't be had here.
 * It answers GET and POST of a path with the bytes of the file at that path under FOLDER, and 404
 * where there is none. Run: java stubs/SamplesServer.java FOLDER [PORT]   (port 80 by default)
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class SamplesServer {

	public static void main(String[] args) throws Exception {
		Path folder = Path.of(args[0]);
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		System.out.println("Serving " + folder + " on port " + port);
	}
}
