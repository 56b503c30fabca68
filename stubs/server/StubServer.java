/*
 * Stand-in for the servers that the app calls (registration and licence checks, map status, map
 * files), which cannot be had. It is a licence and sign-in server: it always refuses. It serves
 * the map files of a folder. Start it with
 *
 *     java stubs/server/StubServer.java PORT FOLDER
 *
 * and point the app at it with the system property hotmap.server=http://127.0.0.1:PORT. The map
 * server's host that the app names reaches it through Java's proxy settings
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {

	public static HttpServer start(int port, String folder) throws IOException {
		final Path files = Paths.get(folder).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// registration, password and map codes: always refused
		for (String path : new String[] {"/reg/check", "/reg/password", "/reg/product"}) {
			server.createContext(path, ex -> send(ex, 200, "no".getBytes(StandardCharsets.UTF_8)));
		}
		// subscription status: always refused
		server.createContext("/tm/status", ex -> send(ex, 200,
				"<status abb=\"0\" scad=\"0\" devupd=\"0\" removed=\"0\" msg=\"Abbonamento non valido\"/>"
						.getBytes(StandardCharsets.UTF_8)));
		// the map files of the folder, also under the map server's path (its host reaches here as a proxy)
		for (String prefix : new String[] {"/files/", "/tm80/sentierire/"}) {
			server.createContext(prefix, ex -> {
				Path f = files.resolve(ex.getRequestURI().getPath().substring(prefix.length())).normalize();
				if (f.startsWith(files) && Files.isRegularFile(f)) {
					send(ex, 200, Files.readAllBytes(f));
				} else {
					send(ex, 404, new byte[0]);
				}
			});
		}
		server.start();
		return server;
	}

	static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/server/StubServer.java PORT FOLDER");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1]);
		System.out.println("stub server on http://127.0.0.1:" + args[0] + " serving " + args[1]);
	}
}
