// Local stand-in for the app's servers: the invite page (/inviteuser) of the provisioning service.
package com.peltadex.android.horizoncalllibrary.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The invite_user_page under activation_host:activation_port. InviteUserTask posts an array of one
 * object: Cli and Pin of the account that invites, InviteNumber, the Text of the SMS and the
 * BrandName. A number that already has an account answers Accepted; any other number is "sent" the
 * text (a log line, the stand-in's SMS) and answers Pending with the invitation's code. A wrong
 * number or PIN answers Rejected. The reply is an array of one object: InvitationCode,
 * InvitationStatus (the app's InvitationStatus codes) and the Text the app shows.
 */
final class Invites {

	static final int PENDING = 1, ACCEPTED = 2, REJECTED = 3;

	private final StandIn standIn;

	Invites(StandIn standIn) {
		this.standIn = standIn;
	}

	void handle(HttpExchange exchange) throws IOException {
		JsonObject request = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
				.getAsJsonArray().get(0).getAsJsonObject();
		JsonArray reply = new JsonArray();
		reply.add(invite(request));
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The digits of a number in the app's international form, without its "00" or "+". */
	private static long number(JsonObject request, String name) {
		JsonElement value = request.get(name);
		String digits = value == null ? "" : value.getAsString().replaceAll("[^0-9]", "").replaceFirst("^00", "");
		try {
			return digits.isEmpty() ? 0 : Long.parseLong(digits);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject invite(JsonObject request) {
		StandIn.Account inviter = standIn.accounts.get(number(request, "Cli"));
		long invited = number(request, "InviteNumber");
		if (inviter == null || inviter.pin != number(request, "Pin")) {
			return answer("", REJECTED, "Wrong number or PIN");
		}
		if (invited <= 0) {
			return answer("", REJECTED, "Invalid phone number");
		}
		if (standIn.accounts.containsKey(invited)) {
			return answer("", ACCEPTED, "+" + invited + " already uses the app");
		}
		String code = String.valueOf(standIn.randomDigits(8));
		String text = request.has("Text") ? request.get("Text").getAsString() : "";
		StandIn.log("SMS to +" + invited + " from +" + inviter.cli + ": " + text + " (invitation " + code + ")");
		return answer(code, PENDING, "An invitation was sent to +" + invited);
	}

	private static JsonObject answer(String code, int status, String text) {
		JsonObject answer = new JsonObject();
		answer.addProperty("InvitationCode", code);
		answer.addProperty("InvitationStatus", status);
		answer.addProperty("Text", text);
		return answer;
	}
}
