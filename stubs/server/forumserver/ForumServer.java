// Stand-in for the forum server that the app talks to: a small JDK-only HTTP server. It serves the
// forum's info flags from its data, checks sign-ins against its members, counts statistics from its
// threads and posts (it tracks no one online, so those counters are left out) and serves avatars.
// Run on its own: java stubs/server/forumserver/ForumServer.java PORT [DATA_FILE]
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class ForumServer {
	public static HttpServer start(int port, Path dataFile) throws IOException {
		Properties data = new Properties();
		try (Reader in = Files.newBufferedReader(dataFile)) {
			data.load(in);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/info", exchange -> {
			StringBuilder json = new StringBuilder("{\"result\":true");
			for (String key : data.stringPropertyNames()) {
				if (!key.contains(".")) {
					json.append(",\"").append(key).append("\":").append(quote(data.getProperty(key)));
				}
			}
			send(exchange, 200, "application/json", (json + "}").getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/signin", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String answer = "{\"result\":false,\"message\":\"Wrong name or password\"}";
			for (String key : data.stringPropertyNames()) {
				String[] member = data.getProperty(key).split(",");
				if (key.startsWith("member.") && member[0].equals(form.get("username")) && member[1].equals(form.get("password"))) {
					String id = key.substring("member.".length());
					answer = "{\"result\":true,\"id\":" + quote(id) + ",\"name\":" + quote(member[0]) + ",\"avatarUrl\":"
							+ quote("http://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar/" + id) + "}";
				}
			}
			send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/statistics", exchange -> {
			int threads = 0, posts = 0, members = 0;
			Set<String> authors = new HashSet<>();
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith("member.")) {
					members++;
				} else if (key.startsWith("thread.")) {
					threads++;
					for (String author : data.getProperty(key).split(",", 2)[1].trim().split("\\s+")) {
						posts++;
						authors.add(author);
					}
				}
			}
			String json = "{\"result\":true,\"totalThreads\":" + threads + ",\"totalPosts\":" + posts + ",\"totalMembers\":" + members
					+ ",\"activeMembers\":" + authors.size() + "}";
			send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/avatar/", exchange -> {
			String member = data.getProperty("member." + exchange.getRequestURI().getPath().substring("/avatar/".length()));
			if (member == null) {
				send(exchange, 404, "text/plain", "no such member".getBytes(StandardCharsets.UTF_8));
				return;
			}
			try (InputStream in = Files.newInputStream(dataFile.resolveSibling(member.split(",")[2]))) {
				send(exchange, 200, "image/png", in.readAllBytes());
			}
		});
		server.start();
		return server;
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/forum.properties");
		HttpServer server = start(Integer.parseInt(args[0]), data);
		System.out.println("Forum server on http://127.0.0.1:" + server.getAddress().getPort() + ", data " + data);
	}
}
