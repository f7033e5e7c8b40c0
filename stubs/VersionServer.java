/*
 * Stand-in for the app's version server, which can't be had here. It answers
 * GET /generals/getVersion/<anything> with the store version it was started with, and nothing else.
 * Start it with: java stubs/VersionServer.java <version> [port]
 * and point the app at it with the system property cropinfo.server=http://127.0.0.1:<port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {

	/** Serves the version on the loopback address; port 0 takes a free one. */
	public static HttpServer start(String version, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/generals/getVersion/", exchange -> {
			byte[] body = version.getBytes(StandardCharsets.UTF_8);
			if (!exchange.getRequestMethod().equals("GET")) {
				exchange.sendResponseHeaders(405, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("version server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
	}
}
