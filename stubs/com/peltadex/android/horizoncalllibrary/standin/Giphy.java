// Local stand-in for the app's servers: the Giphy endpoints (trending, search, random, by id) that the app's resources point at.
package com.peltadex.android.horizoncalllibrary.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * /giphy/ on the media server's port, as res/values/strings.xml names it (Giphy_*_Endpoint). The
 * GIFs are the .gif files of a folder (standin.gifs; by default the stand-in's own gifs/ folder):
 * a file's name without ".gif" is its id, and the words of that name, split at '-' and '_', are its
 * tags. v1/gifs/trending (GiphyTrendingTask) lists them by name; v1/gifs/search
 * (GiphySearchTask) lists those whose tags hold every word of q; both take limit and offset.
 * v1/gifs/random (GifListLoader) answers one of them; v1/gifs/<id> (GiphyByIdTask) that one.
 * Each answer gives the GIF's address under media/, which GifDownloadTask fetches.
 */
final class Giphy {

	private final StandIn standIn;
	private final File folder;

	Giphy(StandIn standIn, File folder) {
		this.standIn = standIn;
		this.folder = folder;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		// The api_key parameter is never read here, while the Giphy API refuses requests without a
		// valid key.
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/giphy/media/";
		List<String> ids = ids();
		if (path.startsWith("/giphy/media/") && ids.contains(path.substring(13).replaceFirst("\\.gif$", ""))) {
			byte[] bytes = Files.readAllBytes(new File(folder, path.substring(13)).toPath());
			exchange.getResponseHeaders().set("Content-Type", "image/gif");
			send(exchange, 200, bytes);
			return;
		}
		String name = path.startsWith("/giphy/v1/gifs/") ? path.substring(15) : "";
		JsonObject reply = new JsonObject();
		if (name.equals("trending") || name.equals("search")) {
			List<String> found = new ArrayList<String>();
			List<String> words = words(query.getOrDefault("q", ""));
			for (String id : ids) {
				// A GIF matches only when every word of q is among its file name's words, so an
				// empty q finds nothing; Giphy's search matches more loosely.
				if (name.equals("trending") || !words.isEmpty() && words(id).containsAll(words)) {
					found.add(id);
				}
			}
			int offset = Math.min(number(query.get("offset"), 0), found.size());
			int limit = number(query.get("limit"), 25);
			JsonArray data = new JsonArray();
			for (String id : found.subList(offset, Math.min(found.size(), offset + limit))) {
				data.add(gif(id, base));
			}
			JsonObject pagination = new JsonObject();
			pagination.addProperty("total_count", found.size());
			pagination.addProperty("count", data.size());
			pagination.addProperty("offset", offset);
			reply.add("data", data);
			reply.add("pagination", pagination);
		} else if (name.equals("random") && !ids.isEmpty()) {
			// Giphy's random endpoint can filter by a tag parameter; any tag is ignored here, and
			// the pick is uniform over all files.
			String id = ids.get(standIn.random.nextInt(ids.size()));
			JsonObject data = new JsonObject();
			data.addProperty("type", "gif");
			data.addProperty("id", id);
			data.addProperty("fixed_width_downsampled_url", base + id + ".gif");
			reply.add("data", data);
		} else if (ids.contains(name)) {
			reply.add("data", gif(name, base));
		} else {
			reply.add("data", new JsonArray());
			reply.add("meta", meta(404, "Not Found"));
			json(exchange, 404, reply);
			return;
		}
		reply.add("meta", meta(200, "OK"));
		json(exchange, 200, reply);
	}

	/** The GIFs' ids: the names of the folder's .gif files, sorted. */
	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		File[] files = folder == null ? null : folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".gif")) {
					ids.add(file.getName().substring(0, file.getName().length() - 4));
				}
			}
		}
		return ids;
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
			if (!word.isEmpty()) {
				words.add(word);
			}
		}
		return words;
	}

	private static JsonObject gif(String id, String base) {
		JsonObject image = new JsonObject();
		image.addProperty("url", base + id + ".gif");
		JsonObject images = new JsonObject();
		// Giphy gives many renditions per GIF; here both sizes point at the one original file.
		images.add("fixed_width", image);
		images.add("fixed_width_downsampled", image);
		JsonObject gif = new JsonObject();
		gif.addProperty("type", "gif");
		gif.addProperty("id", id);
		gif.addProperty("title", String.join(" ", words(id)));
		gif.add("images", images);
		return gif;
	}

	private static JsonObject meta(int status, String text) {
		JsonObject meta = new JsonObject();
		meta.addProperty("status", status);
		meta.addProperty("msg", text);
		return meta;
	}

	private static int number(String text, int otherwise) {
		try {
			return text == null ? otherwise : Math.max(0, Integer.parseInt(text));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return query;
	}

	private static void json(HttpExchange exchange, int status, JsonObject reply) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		send(exchange, status, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
