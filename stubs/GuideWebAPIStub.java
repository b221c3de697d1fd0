// A stand-in for the guide web API, which can't be had here: a small server on this machine that
// serves the establishments of its data file (stubs/<Guide>.tsv) near a position, and their images
// (stubs/images/<Id>.png). Start it from the project's folder with: java stubs/GuideWebAPIStub.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * At start-up main reads each .tsv file in the stubs folder as tab-split rows, drops the first row
 * and keys the rest by the file name without its extension, and keys each image's bytes by its
 * file name minus ".png". It then listens on the loopback address, on port 8642 unless a first
 * argument names another. Both handlers decode the query into a map. Establishments returns the
 * rows whose rounded great-circle miles are at most Distance, nearest first, and never reads
 * Version.
 */
public class GuideWebAPIStub {

	static final Path FOLDER = Path.of("stubs");
	static final Map<String, List<String[]>> guides = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();

	public static void main(String[] args) throws IOException {
		try (var files = Files.list(FOLDER)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				String name = file.getFileName().toString();
				if (name.endsWith(".tsv")) {
					List<String[]> establishments = new ArrayList<>();
					for (String line : Files.readAllLines(file)) {
						establishments.add(line.split("\t"));
					}
					guides.put(name.substring(0, name.length() - 4), establishments.subList(1, establishments.size()));
				}
			}
		}
		try (var files = Files.list(FOLDER.resolve("images"))) {
			for (Path file : (Iterable<Path>) files::iterator) {
				images.put(file.getFileName().toString().replace(".png", ""), Files.readAllBytes(file));
			}
		}
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/establishments", GuideWebAPIStub::establishments);
		server.createContext("/image", GuideWebAPIStub::image);
		server.start();
		System.out.println("Guide web API stand-in listening on port " + port);
	}

	static Map<String, String> query(HttpExchange exchange) {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] parts = pair.split("=", 2);
			query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return query;
	}

	static void establishments(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		List<String[]> establishments = guides.get(query.get("Guide"));
		if (establishments == null) {
			send(exchange, 404, "text/plain", "No such guide\n".getBytes(StandardCharsets.UTF_8));
			return;
		}
		double latitude = Double.parseDouble(query.get("Latitude"));
		double longitude = Double.parseDouble(query.get("Longitude"));
		int within = Integer.parseInt(query.get("Distance"));
		List<Near> near = new ArrayList<>();
		for (String[] e : establishments) {
			long distance = Math.round(miles(latitude, longitude, Double.parseDouble(e[2]), Double.parseDouble(e[3])));
			if (distance <= within) {
				near.add(new Near(distance, String.format("{\"Id\":%s,\"Name\":%s,\"Latitude\":%s,\"Longitude\":%s,"
						+ "\"Facilities\":%s,\"Description\":%s,\"Distance\":%d}",
						json(e[0]), json(e[1]), e[2], e[3], json(e[4]), json(e[5]), distance)));
			}
		}
		near.sort(Comparator.comparingLong(Near::distance));
		String body = "[" + near.stream().map(Near::json).collect(Collectors.joining(",")) + "]";
		send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
	}

	record Near(long distance, String json) {
	}

	static void image(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		byte[] image = guides.containsKey(query.get("Guide")) ? images.get(query.get("Id")) : null;
		if (image == null) {
			send(exchange, 404, "text/plain", "No such image\n".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "image/png", image);
		}
	}

	// The great-circle distance in miles.
	static double miles(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1);
		double dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.pow(Math.sin(dLatitude / 2), 2) + Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(latitude2)) * Math.pow(Math.sin(dLongitude / 2), 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static String json(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
