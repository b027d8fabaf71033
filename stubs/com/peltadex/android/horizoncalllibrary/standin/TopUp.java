// Local stand-in for the app's servers: the top-up pages (voucher, Ecocash, CashU) of the provisioning service.
package com.peltadex.android.horizoncalllibrary.standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The topup_endpoint pages under activation_host:activation_port. TopUpVoucherTask, TopUpEcocashTask
 * and TopUpCashuTask post to /topup/[type/ecocash|cashu/]cli/../pin/../brandname/../lang/..
 * /vouchercode|amount/../tid/../sig/0x.., the signature being RestfulTask.signRequest: the SHA-512 of
 * the text before "/sig/" and the terminal's three secrets. A voucher is valid only once a test or
 * run registered it (StandIn.addVoucher, or standin.vouchers=CODE:value,...): it credits the account
 * once. Ecocash and CashU are payment services, which never pay here: Ecocash answers the payment
 * as pending, CashU redirects to its checkout page (/topup/cashu/checkout), which waits for ever.
 */
final class TopUp {

	private final StandIn standIn;

	TopUp(StandIn standIn) {
		this.standIn = standIn;
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/topup/cashu/checkout")) {
			String page = "<html><body><h1>CashU</h1><p>Waiting for the payment to be confirmed...</p></body></html>";
			send(exchange, "text/html", page);
			return;
		}
		exchange.getRequestBody().readAllBytes();
		send(exchange, "application/json", request(path.substring(Math.min(path.length(), "/topup/".length()))).toString());
	}

	private static void send(HttpExchange exchange, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static JsonObject reply(String result, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Result", result);
		reply.addProperty("Message", message);
		return reply;
	}

	private JsonObject request(String path) {
		String type = "voucher";
		if (path.startsWith("type/")) {
			type = path.split("/")[1];
			path = path.substring(("type/" + type + "/").length());
		}
		int sig = path.lastIndexOf("/sig/0x");
		if (sig < 0) {
			return reply("Failure", "Unsigned request");
		}
		String signed = path.substring(0, sig);
		String[] parts = signed.split("/", -1);
		Map<String, String> fields = new HashMap<String, String>();
		for (int i = 0; i + 1 < parts.length; i += 2) {
			fields.put(parts[i], parts[i + 1]);
		}
		StandIn.Terminal terminal = standIn.terminals.get(String.valueOf(fields.get("tid")));
		if (terminal == null || !String.valueOf(terminal.account.cli).equals(fields.get("cli"))
				|| !String.valueOf(terminal.account.pin).equals(fields.get("pin"))
				|| !signature(signed, terminal).equalsIgnoreCase(path.substring(sig + "/sig/0x".length()))) {
			return reply("Failure", "The request is not signed by this account's terminal");
		}
		StandIn.Account account = terminal.account;
		if (type.equals("voucher")) {
			Double value = standIn.vouchers.remove(String.valueOf(fields.get("vouchercode")));
			if (value == null) {
				return reply("Failure", "This voucher doesn't exist, or could not be redeemed, or has been redeemed already");
			}
			synchronized (account) {
				account.balance += value;
			}
			StandIn.log("voucher " + fields.get("vouchercode") + " credited " + value + " to +" + account.cli);
			JsonObject reply = reply("Success", "Your account was credited with " + value);
			reply.addProperty("Value", value);
			return reply;
		}
		double amount;
		try {
			amount = Double.parseDouble(String.valueOf(fields.get("amount")));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return reply("Failure", "Invalid amount: " + fields.get("amount"));
		}
		long transaction = standIn.nextId();
		StandIn.log(type + " payment " + transaction + " of " + amount + " for +" + account.cli + " requested; it is never paid");
		if (type.equals("ecocash")) {
			return reply("Pending", "Ecocash payment " + transaction + " of " + amount + " is waiting for your confirmation on your phone");
		}
		if (type.equals("cashu")) {
			JsonObject reply = reply("Redirect", "");
			reply.addProperty("RedirectUrl", "https://" + StandIn.LOOPBACK.getHostAddress() + ":" + standIn.provisioningPort() + "/topup/cashu/checkout");
			reply.addProperty("TransactionCode", String.valueOf(transaction));
			return reply;
		}
		return reply("Failure", "Unknown payment type: " + type);
	}

	/** RestfulTask.signRequest: the text's bytes and the terminal's secrets as 24 big-endian bytes. */
	private static String signature(String text, StandIn.Terminal terminal) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-512");
			sha.update(text.getBytes());
			sha.update(ByteBuffer.allocate(24).putLong(terminal.pin1).putLong(terminal.pin2).putLong(terminal.pin3).array());
			StringBuilder hex = new StringBuilder();
			for (byte b : sha.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
