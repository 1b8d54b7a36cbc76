// Part of the stand-in claims back end (see StubServer): the web server under /TBserver/, on the
// JDK's own HTTP server. Each page answers from the back end's state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class WebServer implements Closeable {
	private final StubServer backend;
	private final HttpServer server;

	WebServer(StubServer backend) throws IOException {
		this.backend = backend;
		server = HttpServer.create(new InetSocketAddress(StubServer.HOST, StubServer.WEB_PORT), 0);
		server.createContext("/TBserver/", this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String mobile = query.getOrDefault("mobile", "");
		String answer;
		switch (page) {
		case "caseNum.jsp":
			answer = backend.casePoll(mobile);
			break;
		case "information.jsp":
			answer = backend.carList(mobile);
			break;
		case "register.jsp":
			answer = backend.bindCar(query);
			break;
		case "AKeyToReport":
			answer = backend.report(query.getOrDefault("carno", ""), query.getOrDefault("gps", ""), mobile);
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> values = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
