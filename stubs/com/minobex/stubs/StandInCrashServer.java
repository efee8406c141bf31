package com.minobex.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the crash report server, which can't be had. It takes the form POST that
 * CrashReporter sends, on loopback, and keeps each report's fields in received() for the run to
 * read (main also prints them).
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.minobex.stubs.StandInCrashServer
 */
public final class StandInCrashServer {
	private final HttpServer server;
	private final List<Map<String, String>> received = new ArrayList<>();

	public StandInCrashServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			synchronized (received) {
				received.add(form);
			}
			System.out.println("crash report: " + form);
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/mobile/exception.aspx";
	}

	public List<Map<String, String>> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInCrashServer server = new StandInCrashServer(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
		System.out.println("Stand-in crash report server at " + server.url());
	}
}
