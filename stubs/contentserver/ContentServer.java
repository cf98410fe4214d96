package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's content servers (storage, api1, api2, api3, images and cdn-api1), which can't be had here.
 * One local HTTP server. With the setting -Dgoevent.server=http://127.0.0.1:PORT/ the app asks it for
 * /HOST/PATH, where HOST is the first label of the real host (storage, api1, ...):
 * <ul>
 * <li>a GET is answered with the file that the data folder holds at HOST/PATH, or else with the last body that was
 * posted to that path;</li>
 * <li>a POST or PUT keeps its body for the path, and is answered with the data folder's file there if there is one,
 * else with the body itself;</li>
 * <li>a DELETE forgets what was posted to the path.</li>
 * </ul>
 * Paths are read without their query and with repeated and trailing slashes dropped (".../lang-0//" is the file
 * ".../lang-0").
 *
 * Run: java stubs/contentserver/ContentServer.java target/contentserver 8080   (the build puts that folder together)
 */
public class ContentServer {

	private final File root;
	private final HttpServer server;
	private final Map<String, byte[]> posted = new ConcurrentHashMap<>();

	public ContentServer(File root, int port) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
		File file = new File(root, path);
		byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		switch (exchange.getRequestMethod()) {
			case "POST":
			case "PUT":
				byte[] received = readAll(exchange.getRequestBody());
				posted.put(path, received);
				if (body == null) {
					body = received;
				}
				break;
			case "DELETE":
				posted.remove(path);
				body = new byte[0];
				break;
			default:
				if (body == null) {
					body = posted.get(path);
				}
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ContentServer server = new ContentServer(new File(args[0]), Integer.parseInt(args[1]));
		server.start();
		System.out.println("content server on http://127.0.0.1:" + server.getPort() + "/ serving " + args[0]);
	}
}
