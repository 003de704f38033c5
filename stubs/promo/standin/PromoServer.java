/*
 * Stand-in for the cross-promotion web server, which can't be had here: serves the files under a
 * folder over HTTP on 127.0.0.1 (a folder's index.html stands for the folder) and points LoadURL
 * at it through the system property promo.url. A restart keeps the port.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PromoServer {

	private static HttpServer server;
	private static int port;

	public static void start(final File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			if (file.isDirectory()) {
				file = new File(file, "index.html");
			}
			byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
			exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		port = server.getAddress().getPort();
		System.setProperty("promo.url", "http://127.0.0.1:" + port + "/apps/SkillSlots");
	}

	public static void stop() {
		server.stop(0);
	}
}
