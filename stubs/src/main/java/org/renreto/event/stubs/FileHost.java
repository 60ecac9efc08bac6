// Stand-in for the app's file host, which can't be reached here: a small HTTP server on 127.0.0.1
// that serves a folder (stubs/filehost holds the sample events), each file with its Last-Modified.
package org.renreto.event.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FileHost {

	/** The port that the sample events' Info_URL addresses name. */
	public static final int PORT = 8642;

	/** Serves root on the given port of 127.0.0.1 (0 picks a free one) until stopped. */
	public static HttpServer start(final File root, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (!file.isFile()) {
					byte[] notFound = "404 Not Found".getBytes("UTF-8");
					exchange.sendResponseHeaders(404, notFound.length);
					exchange.getResponseBody().write(notFound);
					exchange.close();
					return;
				}
				SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
				httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
				exchange.getResponseHeaders().set("Last-Modified", httpDate.format(new Date(file.lastModified())));
				if (exchange.getRequestMethod().equals("HEAD")) {
					exchange.sendResponseHeaders(200, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}
}
