/*
 * Stand-in for the malware-scan SDK's servers, which can't be had: one small HTTP server on
 * 127.0.0.1:8080 for the engine check (Engine_Check/Check.do), the pattern server
 * (PatternServer/updatecheck.jsp and update.jsp) and the log server (Server_New/*), whose
 * reports it records. The hosts file of the tests points the host names that the SDK names here.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VGuardServers {

	private static VGuardServers running;

	/** The engine files the app ships, whose hashes the engine check accepts. */
	private final Set<String> engineHashes = new HashSet<>();
	/** The version of the patterns on the pattern server. */
	public volatile String patternVersion = "2.000.20180213.37585";
	/** The pattern files served by update.jsp, by name. */
	public final File patternDir;
	/** When set, the engine check refuses whatever hashes it is sent. */
	public volatile boolean engineCheckRefuses;
	/** Each request to the log server: "path" and its form or query fields. */
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());

	private VGuardServers(File engineDir, File patternDir) throws Exception {
		this.patternDir = patternDir;
		for (String name : new String[] {"dexsky.dba", "dexsky.dbx", "dexsky.dbb", "dexsky.dby"}) {
			File file = new File(engineDir, name);
			if (file.exists()) {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
					hex.append(String.format("%02x", b & 0xFF));
				}
				engineHashes.add(hex.toString());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/Engine_Check/Check.do", exchange -> {
			Map<String, String> form = fields(exchange);
			String answer = !engineCheckRefuses && engineHashes.contains(String.valueOf(form.get("edexHash")).toLowerCase())
					&& engineHashes.contains(String.valueOf(form.get("cdexHash")).toLowerCase()) ? "SUCC" : "FAIL";
			reply(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/PatternServer/updatecheck.jsp", exchange -> reply(exchange, 200, patternVersion.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/PatternServer/update.jsp", exchange -> {
			String name = URLDecoder.decode(String.valueOf(exchange.getRequestHeaders().getFirst("FILE")), "UTF-8");
			File file = new File(patternDir, new File(name).getName());
			exchange.getRequestBody().readAllBytes();
			if (file.isFile()) {
				reply(exchange, 200, Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, new byte[0]);
			}
		});
		server.createContext("/Server_New/", exchange -> {
			Map<String, String> report = fields(exchange);
			report.put("path", exchange.getRequestURI().getPath());
			reports.add(report);
			reply(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8));
		});
		server.start();
	}

	/**
	 * The running servers, started on first use with the engine files of target/assets.
	 */
	public static synchronized VGuardServers start() throws Exception {
		if (running == null) {
			running = new VGuardServers(new File("target/assets"), Files.createTempDirectory("patterns").toFile());
		}
		return running;
	}

	private static Map<String, String> fields(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
