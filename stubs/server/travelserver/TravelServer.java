/*
 * Stands in for the travel app's server (a test and development replacement, not the real
 * service): a plain JDK HTTP server on localhost. POST or GET /<name>, where <name> is a url_*
 * string resource without "url_", reads the body leniently (the app splices some values in
 * unquoted, or leaves them empty) and answers UTF-8 JSON through Api. GET /images/<file> serves
 * the pictures it names: uploaded ones as stored, any other <name>.png as a small solid square
 * whose colour comes from the name. Start it alone with `main` (port 18080 or args[0]).
 */
package travelserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class TravelServer {

	public static final int DEFAULT_PORT = 18080;

	private final HttpServer http;
	private final Data data;
	private final Api api;

	private TravelServer(HttpServer http, Data data) {
		this.http = http;
		this.data = data;
		this.api = new Api(data, "http://localhost:" + http.getAddress().getPort() + "/");
	}

	/** Starts a server on localhost:port with the data fresh from the seed file. */
	public static TravelServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		TravelServer server = new TravelServer(http, Data.load());
		// no executor: one thread answers the requests in turn, so the data needs no locks
		http.createContext("/", server::handle);
		http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Travel server on http://localhost:" + port + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] out;
		try {
			if (path.startsWith("/images/")) {
				String file = path.substring("/images/".length());
				out = data.uploads.get(file);
				type = file.endsWith(".png") ? "image/png" : "image/jpeg";
				if (out == null && file.endsWith(".png")) {
					out = square(file);
				}
			} else {
				JsonObject answer = api.answer(path.substring(1), parse(ex.getRequestBody().readAllBytes()));
				out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (out == null) {
				status = 404;
				type = "text/plain; charset=utf-8";
				out = ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain; charset=utf-8";
			out = ("Server failure: " + e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The body as a JSON object, read leniently; an empty value (`"a":,`) reads as null. */
	static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		for (String attempt : new String[] { text, text.replaceAll(":\\s*(?=[,}])", ":null") }) {
			try {
				JsonReader reader = new JsonReader(new StringReader(attempt));
				reader.setStrictness(Strictness.LENIENT);
				JsonElement e = JsonParser.parseReader(reader);
				if (e.isJsonObject()) {
					return e.getAsJsonObject();
				}
			} catch (JsonParseException e) {
				// try the next reading
			}
		}
		return new JsonObject();
	}

	/** A 32x32 PNG of one colour, taken from the name. */
	private static byte[] square(String name) {
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = name.hashCode() & 0xFFFFFF;
		for (int y = 0; y < 32; y++) {
			for (int x = 0; x < 32; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return png.toByteArray();
	}
}
