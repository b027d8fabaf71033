// Local stand-in for the app's servers: the node's Surf side (the data-saving browser's proxy) and the pages it fetches.
package com.peltadex.android.horizoncalllibrary.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * The node's Surf side, which the app's MacsClient reaches on the node's port, speaking first (the
 * node hands it over). Its 40-byte request (account/SurfRequestWriter: mini header with the level
 * + 64, user ext, terminal id, billing id, billing value) is answered with one status byte: OK for
 * a known terminal whose account has credit. Then batches: a count byte and that many packets
 * [instruction, sequence id, int16 LE size, body]; or the count + 0x80, an int16 LE length and the
 * packets raw-deflated; a count of 0 carries the picture level in two bytes (pages are passed on
 * as they are). A packet's instruction is its peer's slot + 0xA0 for a request with its host (host
 * length byte, host, request), + 0xE0 for CONNECT, else the slot (+ 0x20) for more of the request.
 * Each whole request is fetched from its host and answered in frames [slot, sequence id, int16 LE
 * length, body], deflated (0x80 added, the body raw-deflated with its own int16 length first) when
 * the request came deflated; an empty frame ends the answer, and the client closes that peer.
 * CONNECT (HTTPS) is refused the same way, with no answer. The pages are the stand-in's own: HTTP on
 * its own port serving the files of a folder (a folder's index.html), none without one.
 */
final class SurfProxy {

	static final int HOST = 0xA0, TUNNEL = 0xE0, DEFLATED = 0x80, CHUNK = 16384;
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?im)^Content-Length:\\s*(\\d+)");

	private final StandIn standIn;
	private final HttpServer web;
	private final File pages;

	SurfProxy(StandIn standIn, int webPort, File pages) throws IOException {
		this.standIn = standIn;
		this.pages = pages == null ? null : pages.getCanonicalFile();
		web = HttpServer.create(new InetSocketAddress(StandIn.LOOPBACK, webPort), 0);
		web.setExecutor(Executors.newCachedThreadPool());
		web.createContext("/", this::page);
		web.start();
	}

	int webPort() {
		return web.getAddress().getPort();
	}

	void stop() {
		web.stop(0);
	}

	private void page(HttpExchange exchange) throws IOException {
		File file = pages == null ? null : new File(pages, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (file != null && file.isDirectory()) {
			file = new File(file, "index.html");
		}
		if (file == null || !file.toPath().startsWith(pages.toPath()) || !file.isFile()) {
			byte[] text = "Not found".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, text.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(text);
			}
			return;
		}
		byte[] bytes = Files.readAllBytes(file.toPath());
		String type = URLConnection.guessContentTypeFromName(file.getName());
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** A request under way on one of the client's peers. */
	private static final class Exchange {
		final String host;
		final byte sequence;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();

		Exchange(String host, byte sequence) {
			this.host = host;
			this.sequence = sequence;
		}
	}

	/** A node connection whose first byte came before the node's greeting. */
	void serve(Socket socket, int first) {
		try {
			socket.setSoTimeout(0);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] request = new byte[40];
			request[0] = (byte) first;
			in.readFully(request, 1, 39);
			ByteBuffer b = ByteBuffer.wrap(request, 6, 34).order(ByteOrder.LITTLE_ENDIAN);
			long userExt = b.getLong();
			byte[] tid = new byte[10];
			b.get(tid);
			long billingId = b.getLong();
			StandIn.Terminal terminal = standIn.terminals.get(new String(tid, StandardCharsets.US_ASCII));
			if (!Arrays.equals(Arrays.copyOf(request, 4), NodeServer.MAGIC) || terminal == null || terminal.billingId != billingId
					|| terminal.account.cli != userExt) {
				out.write(NodeServer.NOT_FOUND);
				return;
			}
			if (terminal.account.balance <= 0) {
				out.write(NodeServer.NO_CREDIT);
				return;
			}
			out.write(NodeServer.OK);
			out.flush();
			StandIn.log("surf: +" + userExt + " opened the proxy");
			Map<Integer, Exchange> peers = new HashMap<Integer, Exchange>();
			for (int count; (count = in.read()) >= 0;) {
				if (count == 0) {
					in.readFully(new byte[2]);
					continue;
				}
				DataInputStream packets = in;
				boolean deflated = count >= DEFLATED;
				if (deflated) {
					byte[] body = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
					in.readFully(body);
					packets = new DataInputStream(new ByteArrayInputStream(inflate(body)));
					count -= DEFLATED;
				}
				for (int i = 0; i < count; i++) {
					packet(packets, out, peers, deflated);
				}
			}
		} catch (IOException e) {
			StandIn.log("surf: " + e);
		} finally {
			NodeServer.close(socket);
		}
	}

	private void packet(DataInputStream in, OutputStream out, Map<Integer, Exchange> peers, boolean deflated) throws IOException {
		int instruction = in.readUnsignedByte();
		byte sequence = in.readByte();
		byte[] body = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
		in.readFully(body);
		int slot = instruction & 0x1F;
		Exchange exchange = peers.get(slot);
		if (instruction >= TUNNEL) {
			StandIn.log("surf: CONNECT refused");
			frame(out, slot, sequence, new byte[0], false);
			return;
		} else if (instruction >= HOST) {
			int hostLength = body[0] & 0xFF;
			exchange = new Exchange(new String(body, 1, hostLength, StandardCharsets.US_ASCII), sequence);
			exchange.data.write(body, 1 + hostLength, body.length - 1 - hostLength);
			peers.put(slot, exchange);
		} else if (exchange != null && exchange.sequence == sequence) {
			exchange.data.write(body);
		} else {
			return;
		}
		byte[] data = exchange.data.toByteArray();
		int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		if (headerEnd < 0) {
			return;
		}
		String head = new String(data, 0, headerEnd, StandardCharsets.ISO_8859_1);
		Matcher length = CONTENT_LENGTH.matcher(head);
		int bodyLength = length.find() ? Integer.parseInt(length.group(1)) : 0;
		if (data.length < headerEnd + 4 + bodyLength) {
			return;
		}
		peers.remove(slot);
		fetch(out, slot, exchange, head, Arrays.copyOfRange(data, headerEnd + 4, headerEnd + 4 + bodyLength), deflated);
	}

	/** Asks the host for the page (the connection closing after it) and passes its answer on. */
	private static void fetch(OutputStream out, int slot, Exchange exchange, String head, byte[] body, boolean deflated) throws IOException {
		StringBuilder request = new StringBuilder();
		for (String line : head.split("\r\n")) {
			if (!line.regionMatches(true, 0, "Connection:", 0, 11) && !line.regionMatches(true, 0, "Proxy-Connection:", 0, 17)) {
				request.append(line).append("\r\n");
			}
		}
		request.append("Connection: close\r\n\r\n");
		String host = exchange.host;
		int colon = host.lastIndexOf(':');
		StandIn.log("surf: " + head.substring(0, Math.max(0, head.indexOf("\r\n"))) + " from " + host);
		try (Socket origin = new Socket()) {
			origin.connect(new InetSocketAddress(colon < 0 ? host : host.substring(0, colon), colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1))), 5000);
			origin.setSoTimeout(30000);
			origin.getOutputStream().write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
			origin.getOutputStream().write(body);
			InputStream answer = origin.getInputStream();
			byte[] chunk = new byte[CHUNK];
			for (int n; (n = answer.read(chunk)) > 0;) {
				frame(out, slot, exchange.sequence, Arrays.copyOf(chunk, n), deflated);
			}
		} catch (IOException | IllegalArgumentException e) {
			String text = "The proxy could not fetch the page from " + host + ": " + e.getMessage();
			frame(out, slot, exchange.sequence, ("HTTP/1.0 502 Bad Gateway\r\nContent-Type: text/plain\r\nContent-Length: " + text.length() + "\r\n\r\n" + text)
					.getBytes(StandardCharsets.ISO_8859_1), deflated);
		}
		frame(out, slot, exchange.sequence, new byte[0], false);
	}

	private static void frame(OutputStream out, int slot, byte sequence, byte[] body, boolean deflate) throws IOException {
		int instruction = slot;
		if (deflate) {
			body = deflate(NodeServer.le(2 + body.length).putShort((short) body.length).put(body).array());
			instruction |= DEFLATED;
		}
		out.write(NodeServer.le(4 + body.length).put((byte) instruction).put(sequence).putShort((short) body.length).put(body).array());
		out.flush();
	}

	private static int indexOf(byte[] data, byte[] part) {
		for (int i = 0; i + part.length <= data.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) {
				return i;
			}
		}
		return -1;
	}

	/** Raw deflate (no zlib header), as MacsClient inflates. */
	static byte[] deflate(byte[] data) {
		Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
		deflater.setInput(data);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		while (!deflater.finished()) {
			out.write(buffer, 0, deflater.deflate(buffer));
		}
		deflater.end();
		return out.toByteArray();
	}

	static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater(true);
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(buffer);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					break;
				}
				out.write(buffer, 0, n);
			}
		} catch (DataFormatException e) {
			throw new IOException(e);
		} finally {
			inflater.end();
		}
		return out.toByteArray();
	}
}
