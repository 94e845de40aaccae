package com.baidu.fanyi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Baidu's translate API (api.fanyi.baidu.com/api/trans/vip/translate) on 127.0.0.1.
 * It checks appid, salt and sign = md5(appid + q + salt + key) as the API does and answers in the
 * API's JSON form. It does no real translation: dst is "to:" followed by q reversed.
 */
public class TranslateApiServer implements HttpHandler {
	private final String appId;
	private final String key;
	private HttpServer server;

	public TranslateApiServer(String appId, String key) {
		this.appId = appId;
		this.key = key;
	}

	/** Starts on a free port and gives the URL to store as the API URL. */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/trans/vip/translate", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/trans/vip/translate";
	}

	public void stop() {
		server.stop(0);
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
		JSONObject answer = new JSONObject();
		try {
			String q = p.get("q"), salt = p.get("salt");
			if (q == null || q.isEmpty() || p.get("from") == null || p.get("to") == null || salt == null) {
				answer.put("error_code", "54000").put("error_msg", "PARAM_FROM_TO_OR_Q_EMPTY");
			} else if (!appId.equals(p.get("appid"))) {
				answer.put("error_code", "52003").put("error_msg", "UNAUTHORIZED USER");
			} else if (!md5(appId + q + salt + key).equals(p.get("sign"))) {
				answer.put("error_code", "54001").put("error_msg", "Invalid Sign");
			} else {
				String dst = p.get("to") + ":" + new StringBuilder(q).reverse();
				answer.put("from", p.get("from")).put("to", p.get("to"))
						.put("trans_result", new JSONArray().put(new JSONObject().put("src", q).put("dst", dst)));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static String md5(String text) throws IOException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
