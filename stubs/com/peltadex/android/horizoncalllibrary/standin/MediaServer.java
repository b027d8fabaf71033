// Local stand-in for the app's servers: the media server (sticker store, Giphy) and the secure-chat key server.
package com.peltadex.android.horizoncalllibrary.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * HTTP on the media_server address. The sticker store (GET /userext/.../terminalid/<tid>/<item>/
 * signature/<hex>/<action>, signed with the terminal's secrets) serves the sets in its folder: one
 * sub-folder per set, named by its 6-character set id, holding set.json (setname, description,
 * category, price, rank, tandc, currency fields, banner) and one image per sticker named by its
 * 3-character variant (e.g. 01a.png). Purchases are paid from the account's credit. The key server
 * (POST /mvc/requestEncryptionKey/keyId/<id>/cli/<ext>/lang/<l>/pin/<pin>/brand/<b>, the base URL
 * being Session.userRegion) answers the key of a secure chat the node gave an id to, to a request that
 * names its brand. /giphy/ is Giphy.
 */
final class MediaServer {

	private final StandIn standIn;
	private final HttpServer server;
	private final File store;

	MediaServer(StandIn standIn, int port, File store, File gifs) throws IOException {
		this.standIn = standIn;
		this.store = store;
		server = HttpServer.create(new InetSocketAddress(StandIn.LOOPBACK, port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/userext/", this::stickers);
		server.createContext("/mvc/requestEncryptionKey/", this::key);
		server.createContext("/giphy/", new Giphy(standIn, gifs)::handle);
		server.start();
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int status, JsonElement reply) throws IOException {
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject message(String name, int code, String text) {
		JsonObject reply = new JsonObject();
		reply.addProperty(name, code);
		reply.addProperty("Message", text);
		return reply;
	}

	private void stickers(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		List<String> parts = Arrays.asList(path.split("/"));
		int signature = parts.indexOf("signature");
		int terminalAt = parts.indexOf("terminalid");
		StandIn.Terminal terminal = terminalAt < 0 || terminalAt + 1 >= parts.size() ? null : standIn.terminals.get(parts.get(terminalAt + 1));
		if (terminal == null || signature < 0 || signature + 2 >= parts.size() || !String.valueOf(terminal.account.cli).equals(parts.get(2))) {
			send(exchange, 404, message("code", 404, "Unknown terminal"));
			return;
		}
		String signed = path.substring(0, path.indexOf("/signature/")) + "/";
		if (!sign(signed, terminal).equalsIgnoreCase(parts.get(signature + 1))) {
			send(exchange, 403, message("code", 403, "Bad signature"));
			return;
		}
		String kind = parts.get(terminalAt + 2), item = parts.get(terminalAt + 3), action = parts.get(signature + 2);
		StandIn.Account account = terminal.account;
		if (action.equals("headers")) {
			JsonArray sets = new JsonArray(), banners = new JsonArray();
			for (File set : sets()) {
				JsonObject json = describe(set, account);
				boolean free = Double.parseDouble(json.get("price").getAsString()) == 0;
				if (item.equals("all") || (item.equals("free") && free) || item.equalsIgnoreCase(json.get("category").getAsString())) {
					sets.add(json);
					if (json.has("banner") && json.get("banner").getAsBoolean()) {
						JsonObject banner = new JsonObject();
						banner.addProperty("setid", set.getName());
						banner.addProperty("bannergraphicid", json.get("titlegraphicid").getAsString());
						banners.add(banner);
					}
				}
			}
			JsonObject reply = new JsonObject();
			reply.add("banners", banners);
			reply.add("stickersets", sets);
			send(exchange, 200, reply);
			return;
		}
		File set = new File(store == null ? new File("") : store, kind.equals("stickerid") ? prefix(item) : item);
		if (store == null || !new File(set, "set.json").isFile()) {
			send(exchange, 404, message("code", 404, "No such sticker set"));
		} else if (action.equals("readall") && !"1".equals(describe(set, account).get("owned").getAsString())
				&& Double.parseDouble(describe(set, account).get("price").getAsString()) > 0) {
			send(exchange, 402, message("code", 402, "Not bought"));
		} else if (action.equals("readall")) {
			JsonObject json = describe(set, account);
			JsonArray stickers = new JsonArray();
			for (File image : images(set)) {
				stickers.add(sticker(set, image));
			}
			json.add("stickers", stickers);
			send(exchange, 200, json);
		} else if (action.equals("readone") || action.equals("preview")) {
			String variant = action.equals("readone") ? item.substring(Math.min(6, item.length())) : null;
			File found = null;
			for (File image : images(set)) {
				if (found == null && (variant == null || image.getName().startsWith(variant + "."))) {
					found = image;
				}
			}
			if (found == null) {
				send(exchange, 404, message("code", 404, "No such sticker"));
			} else {
				send(exchange, 200, sticker(set, found));
			}
		} else if (action.equals("purchase")) {
			send(exchange, 200, purchase(set, account));
		} else {
			send(exchange, 404, message("code", 404, "Unknown action " + action));
		}
	}

	private static String prefix(String stickerId) {
		return stickerId.length() < 6 ? stickerId : stickerId.substring(0, 6);
	}

	/** AbstractRestfulTask.signRequest: SHA-256 of the path, the terminal pins big-endian and the PIN little-endian. */
	private static String sign(String signed, StandIn.Terminal terminal) {
		byte[] text = signed.getBytes(StandardCharsets.UTF_8);
		ByteBuffer data = ByteBuffer.allocate(text.length + 32).put(text).putLong(terminal.pin1).putLong(terminal.pin2).putLong(terminal.pin3);
		data.order(ByteOrder.LITTLE_ENDIAN).putLong(terminal.account.pin);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(data.array())) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private List<File> sets() {
		List<File> sets = new ArrayList<File>();
		File[] files = store == null ? null : store.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (new File(file, "set.json").isFile()) {
					sets.add(file);
				}
			}
		}
		return sets;
	}

	private static List<File> images(File set) {
		List<File> images = new ArrayList<File>();
		File[] files = set.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.getName().indexOf('.') == 3 && !file.getName().equals("set.json")) {
					images.add(file);
				}
			}
		}
		return images;
	}

	/** The set's header as StickerSet reads it; owned when the account bought it (a free set too, at no charge). */
	private JsonObject describe(File set, StandIn.Account account) throws IOException {
		JsonObject given;
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(set, "set.json").toPath()), StandardCharsets.UTF_8)) {
			given = JsonParser.parseReader(reader).getAsJsonObject();
		}
		String id = set.getName();
		String date = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS", Locale.US).format(new Date(set.lastModified()));
		List<File> images = images(set);
		// the graphics by their variant (MediaStorage.getStickerPath(set, variant)), the first sticker's
		String title = images.isEmpty() ? "001" : images.get(0).getName().substring(0, 3);
		JsonObject json = new JsonObject();
		json.addProperty("setid", id);
		json.addProperty("setname", text(given, "setname", id));
		json.addProperty("description", text(given, "description", ""));
		json.addProperty("titlegraphicid", title);
		json.addProperty("tabgraphicid", title);
		json.addProperty("rank", Integer.parseInt(text(given, "rank", "0")));
		json.addProperty("datecreated", date);
		json.addProperty("dateupdated", date);
		json.addProperty("tandc", text(given, "tandc", ""));
		json.addProperty("previousprice", Double.parseDouble(text(given, "previousprice", "0")));
		json.addProperty("category", text(given, "category", ""));
		String price = text(given, "price", "0");
		json.addProperty("price", price);
		json.addProperty("currencysymbol", text(given, "currencysymbol", ""));
		json.addProperty("currencycode", text(given, "currencycode", ""));
		synchronized (account) {
			json.addProperty("owned", account.ownedSets.contains(id) ? "1" : "0");
		}
		if (given.has("banner")) {
			json.add("banner", given.get("banner"));
		}
		return json;
	}

	private static String text(JsonObject json, String name, String otherwise) {
		return json.has(name) ? json.get(name).getAsString() : otherwise;
	}

	private static JsonObject sticker(File set, File image) throws IOException {
		String name = image.getName();
		JsonObject json = new JsonObject();
		json.addProperty("id", set.getName() + name.substring(0, 3));
		json.addProperty("imagetype", name.substring(4));
		json.addProperty("image", Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())));
		return json;
	}

	/** Buys the set with the account's credit; refused when the credit does not cover its price. */
	private JsonObject purchase(File set, StandIn.Account account) throws IOException {
		double price = Double.parseDouble(describe(set, account).get("price").getAsString());
		JsonObject reply = new JsonObject();
		synchronized (account) {
			int code;
			String text;
			if (account.ownedSets.contains(set.getName())) {
				code = 200;
				text = "Already owned";
			} else if (account.balance < price) {
				code = 402;
				text = "Insufficient credit";
			} else {
				account.balance -= price;
				account.ownedSets.add(set.getName());
				code = 200;
				text = "Purchased";
			}
			reply.addProperty("creditbalance", account.balance);
			reply.addProperty("code", code);
			reply.addProperty("displayMessage", text);
			reply.addProperty("systemMessage", text);
		}
		return reply;
	}

	/** CipherUtils.requestKey: the signature is Base64 SHA-256 of the upper-cased path; cli and pin must match one of the chat's two accounts. */
	private void key(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String given;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonObject body = JsonParser.parseReader(reader).getAsJsonObject();
			given = body.has("signature") ? body.get("signature").getAsString().trim() : "";
		} catch (RuntimeException e) {
			given = "";
		}
		List<String> parts = Arrays.asList(path.split("/"));
		String keyId = value(parts, "keyId"), cli = value(parts, "cli"), pin = value(parts, "pin");
		StandIn.ChatKey key = keyId == null ? null : standIn.chatKeys.get(keyId);
		StandIn.Account account;
		try {
			account = standIn.accounts.get(Long.parseLong(cli));
		} catch (NumberFormatException e) {
			account = null;
		}
		String expected;
		try {
			expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(path.toUpperCase().getBytes()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (!expected.equals(given)) {
			send(exchange, 403, message("StatusCode", 403, "Bad signature"));
		} else if (key == null || account == null || value(parts, "brand") == null || !String.valueOf(account.pin).equals(pin) || (key.low != account.cli && key.high != account.cli)) {
			send(exchange, 404, message("StatusCode", 404, "No such key for this account"));
		} else {
			JsonObject reply = message("StatusCode", 200, "");
			reply.addProperty("key", key.key);
			reply.addProperty("expiryTime", key.expiry);
			send(exchange, 200, reply);
		}
	}

	private static String value(List<String> parts, String name) {
		int at = parts.indexOf(name);
		return at < 0 || at + 1 >= parts.size() ? null : parts.get(at + 1);
	}
}
