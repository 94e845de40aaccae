package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * What the translate-API stand-ins share: an HTTP server on 127.0.0.1 at one path, which hands each request's
 * query parameters to answer() and sends back the status and body it gives.
 */
public abstract class ApiStandIn implements HttpHandler {
	private final String path, contentType;
	private HttpServer server;

	protected ApiStandIn(String path, String contentType) {
		this.path = path;
		this.contentType = contentType;
	}

	/** Starts on a free port and gives the URL to store as the API URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Writes the answer's body for the parameters p and gives its HTTP status. */
	protected abstract int answer(Map<String, String> p, StringBuilder body) throws Exception;

	/** The stand-ins' translation: the target code, ":" and the text reversed. */
	protected static String translation(String to, String text) {
		return to + ":" + new StringBuilder(text).reverse();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : (query == null ? "" : query).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		StringBuilder answer = new StringBuilder();
		int status;
		try {
			status = answer(p, answer);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
