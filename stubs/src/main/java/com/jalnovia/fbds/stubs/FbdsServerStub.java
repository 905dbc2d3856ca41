// Stand-in for the fbds data server that fbds.server.url names (another system): answers each GET with a JSON object of the query parameters it received.
package com.jalnovia.fbds.stubs;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class FbdsServerStub {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				JSONObject json = new JSONObject(true);
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					for (String pair : query.split("&")) {
						int eq = pair.indexOf('=');
						String key = eq < 0 ? pair : pair.substring(0, eq);
						String value = eq < 0 ? "" : pair.substring(eq + 1);
						json.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
					}
				}
				byte[] body = json.toJSONString().getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("fbds server stand-in listening on localhost:" + args[0]);
	}
}
