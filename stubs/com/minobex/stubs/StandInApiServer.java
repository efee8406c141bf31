package com.minobex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the notebook download server, which can't be had. It serves ApiClient's requests on
 * loopback from its own small data: one notebook of 100 pages starting at BOOK, with an image per
 * page that it makes itself. An address outside the notebook is answered 9160 (no notebook info),
 * a page at or past LOCKED_PAGE 64 (image not ready), an unknown token 9126.
 * Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.minobex.stubs.StandInApiServer
 */
public final class StandInApiServer {
	/** The first page of the notebook: segment 1, shelf 2, book 3, page 0. */
	public static final long BOOK = (1L << 40) | (2L << 24) | (3L << 12);
	public static final int LOCKED_PAGE = 90;
	private static int started;
	/** Each server issues its own token, so one kept from another server is answered 9126. */
	private final String token = "stand-in-token-" + ++started;

	private final HttpServer server;

	public StandInApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/token")) {
			send(exchange, "{\"code\":0,\"access_token\":\"" + token + "\"}");
			return;
		}
		if (!token.equals(query.get("token"))) {
			send(exchange, "{\"code\":9126,\"message\":\"Authentication token does not exist\"}");
			return;
		}
		long address = Long.parseLong(query.getOrDefault("address", "0"));
		int page = (int) (address - BOOK);
		if (page < 0 || page >= 100) {
			send(exchange, "{\"code\":9160,\"message\":\"notebook info not found\"}");
		} else if (path.equals("/notebook")) {
			StringBuilder pages = new StringBuilder();
			for (int n = 0; n < 100; n++)
				pages.append(n == 0 ? "" : ",").append("{\"Page_Address64\":" + (BOOK + n) + ",\"Page_Number\":" + n
						+ ",\"Page_Display_Number\":" + (n + 1) + "}");
			send(exchange, "{\"code\":0,\"notebook\":{\"Content_Id\":7,\"Content_Name\":\"Stand-in notebook\","
					+ "\"File_Name\":\"standin.pdf\",\"File_Guid\":\"standin-guid\",\"Version\":\"1.0\",\"Type\":\"DOTnote\","
					+ "\"Page_Width\":600,\"Page_Height\":800,\"Page_Count\":100,\"Print_Margin_X\":10,\"Print_Margin_Y\":10,"
					+ "\"License_Address\":\"1.2.3.*\",\"Start_Address\":\"1.2.3.0\",\"Stop_Address\":\"1.2.3.99\","
					+ "\"Start_Address64\":" + BOOK + ",\"Stop_Address64\":" + (BOOK + 99) + ",\"State\":1,"
					+ "\"pages\":[" + pages + "]}}");
		} else if (page >= LOCKED_PAGE) {
			send(exchange, "{\"code\":64,\"message\":\"ImageWorkingLock\"}");
		} else if (path.equals("/image-info")) {
			send(exchange, "{\"code\":0,\"image\":{\"Page_Address64\":" + address + ",\"Image_Width\":60,\"Image_Height\":80,"
					+ "\"Page_Number\":" + page + ",\"Display_Number\":" + (page + 1) + "}}");
		} else {
			BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 80; y++)
				for (int x = 0; x < 60; x++)
					image.setRGB(x, y, Color.YELLOW.getRGB());
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			try (OutputStream out = exchange.getResponseBody()) {
				png.writeTo(out);
			}
		}
	}

	private static void send(HttpExchange exchange, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInApiServer server = new StandInApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("Stand-in API server at " + server.url());
	}
}
