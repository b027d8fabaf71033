/*
 * Plays the web client's side of a session. An HttpServer on a free local port serves /queue/: it
 * records every POST in toWeb and answers any other request with one waiting fromWeb entry, or
 * with 204 when none is waiting. Each test pairs through ScanQrCodeActvity, drives the app, and
 * waits with await until the expected message appears in toWeb. ServerIP points the app at this
 * server, and stop clears the static session.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallManagerBinder;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The web client's session as the Settings tab and the chats join it: its queue host (ServerIP) is
 * played here by a small HTTP server on this machine holding the two queues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class WebClientTest {

	// Bound to port 0 in start, so the system picks a free port, which ServerIP is then set to.
	private HttpServer queues;
	/** What the app posted to the app-to-web queue 12: MessageType header and JSON body. */
	private final List<String[]> toWeb = new CopyOnWriteArrayList<String[]>();
	/** The next message the web client puts into the web-to-app queue 34, by its type. */
	private final Map<String, String> fromWeb = new ConcurrentHashMap<String, String>();

	@Before
	public void start() throws Exception {
		queues = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		queues.createContext("/queue/", exchange -> {
			// The body is read for every request, before the method is looked at.
			byte[] body = exchange.getRequestBody().readAllBytes();
			int status = 200;
			if (exchange.getRequestMethod().equals("POST")) {
				toWeb.add(new String[] {exchange.getRequestHeaders().getFirst("MessageType"), new String(body, StandardCharsets.UTF_8)});
			} else if (fromWeb.isEmpty()) {
				status = 204;
			} else {
				// Only one message goes out per poll; with several waiting, the map's key order
				// decides which comes first, so the tests add the next message only after the
				// previous one has been answered.
				String type = fromWeb.keySet().iterator().next();
				exchange.getResponseHeaders().set("MessageType", type);
				// remove takes the entry out, so each message is delivered once, with its type in
				// the MessageType header.
				body = fromWeb.remove(type).getBytes(StandardCharsets.UTF_8);
			}
			// 204 is sent with length -1, meaning no body, and an empty array is written to match.
			exchange.sendResponseHeaders(status, status == 204 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(status == 204 ? new byte[0] : body);
			}
		});
		queues.start();
		Application app = RuntimeEnvironment.getApplication();
		Session.init(app);
		Strings.load(app);
		UserSettingsStore.setBoolean(SettingKey.IsWebClientEnabled, true);
		// ServerIP holds host:port, so the app's queue requests reach this server.
		UserSettingsStore.setString(SettingKey.ServerIP, "127.0.0.1:" + queues.getAddress().getPort());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CallManager.class), new CallManagerBinder(null));
	}

	@After
	public void stop() {
		// The web client session is static on MessagesActivity; clearing it keeps a later test
		// from inheriting this one's session.
		MessagesActivity.setWebClientSession(null);
		queues.stop(0);
	}

	/** The web client's QR code (or push 72) opens a session on the queues 12 and 34. */
	private static void pair() {
		// Creates the pair of queues, then starts polling; startMessageReceiver must return true
		// or the test fails here.
		ScanQrCodeActvity.createMessageQueue("12", "34");
		assertTrue(ScanQrCodeActvity.startMessageReceiver());
	}

	private static void await(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
		// The same polling as in the other screen tests, bounded at 30 seconds.
		for (long end = System.currentTimeMillis() + 30000; !done.call(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
		}
	}

	@Test
	public void settingsRowLogsTheWebClientOutAndTheWebClientsLogoutEndsTheSession() throws Exception {
		pair();
		Activity main = Robolectric.buildActivity(Activity.class).setup().get();
		SettingsFragment fragment = new SettingsFragment();
		main.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// Once paired, the status indicator is shown; after the session ends it must become
		// INVISIBLE, not GONE.
		assertEquals(View.VISIBLE, fragment.getView().findViewById(ViewIds.webClientStatus).getVisibility());

		// connected: the row offers the logout, which reaches the web client's queue
		fragment.getView().findViewById(ViewIds.tableRowWebClient).performClick();
		Dialog logout = ShadowDialog.getLatestDialog();
		logout.findViewById(ViewIds.buttonConfirm).performClick();
		// The last POST is read at once, without await, so the logout must already be posted when
		// the confirm click returns.
		JsonObject sent = JsonParser.parseString(toWeb.get(toWeb.size() - 1)[1]).getAsJsonObject();
		assertEquals("Logout", sent.get("webMessageType").getAsString());
		assertNull(MessagesActivity.getWebQueueClient());
		assertEquals(View.INVISIBLE, fragment.getView().findViewById(ViewIds.webClientStatus).getVisibility());

		// paired again, the web client logs out from its side
		pair();
		// Logout is placed on the web-to-app queue, where the app's receiver picks it up on its
		// next poll.
		fromWeb.put("Logout", "{}");
		await("the session's end", () -> MessagesActivity.getWebQueueClient() == null);
		await("the status hidden", () -> fragment.getView().findViewById(ViewIds.webClientStatus).getVisibility() == View.INVISIBLE);
	}

	@Test
	public void sentTextIsMirroredWithItsTimeAsTimestamp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		pair();
		// typed and sent on the chat screen as the program opens it (MainActivity.startAction)
		MessagesActivity.setChatListener(ActionType.MESSAGE);
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class,
				new Intent(app, MessagesActivity.class).putExtra("ARG_USEREXT", "447700900002")).setup().get();
		// 1 << 20 is 1048576 bytes, a limit above the short text; it is written after setup and
		// before the send.
		app.getSharedPreferences("UserSettings", 0).edit().putInt("MaxUploadMessageBytes", 1 << 20).commit();
		MessagesActivity.messageInput.setText("hello web");
		chat.findViewById(ViewIds.linearLayoutSendButton).performClick();
		await("the mirrored text", () -> toWeb.stream().anyMatch(m -> m[1].contains("hello web")));
		JsonObject mirrored = JsonParser.parseString(toWeb.stream().filter(m -> m[1].contains("hello web")).findFirst().get()[1]).getAsJsonObject();
		// The mirrored text carries its timestamp as digits inside /Date(...)/.
		assertTrue(mirrored.toString(), mirrored.get("timestamp").getAsString().matches("/Date\\(\\d+\\)/"));
		// no node answers here: the send fails, and the web client is told so
		await("the MessageSent notice", () -> toWeb.stream().anyMatch(m -> m[1].contains("MessageSent")));
		String notice = toWeb.stream().filter(m -> m[1].contains("MessageSent")).findFirst().get()[1];
		JsonObject sent = JsonParser.parseString(notice).getAsJsonObject();
		// The MessageSent value ends with the contact's number; the later test sees that value
		// with a 00 prefix.
		assertTrue(notice, sent.get("value").getAsString().endsWith("447700900002"));
		// This timestamp differs from the mirror's: a four-digit year first, then a time that uses
		// dashes as well.
		assertTrue(notice, sent.get("timestamp").getAsString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d"));
	}

	@Test
	public void aReceivedFileLongerThanOnePartIsMirroredInThatManyParts() throws Exception {
		pair();
		// 200000 bytes: one full part of 195840 bytes (255 KB of Base64) and one short part
		DbMessage file = new DbMessage("447700900002", 0, "", MessageType.Binary.getCode(), "", 0, true, "", "", 1, 1, false, "", 0);
		MessagesActivity.sendDataMessageToWebClient(file, "message", "prettyName", Calendar.getInstance(), "file.bin", new byte[200000]);
		// Waits until exactly one message numbered part 2 has been posted; every part must then
		// report partsTotal 2, since 200000 bytes need two parts.
		await("the two parts", () -> toWeb.stream().filter(m -> m[1].contains("\"partNumber\":2")).count() == 1);
		toWeb.stream().filter(m -> m[1].contains("partNumber"))
				.forEach(m -> assertEquals(2, JsonParser.parseString(m[1]).getAsJsonObject().get("partsTotal").getAsInt()));
	}

	@Test
	public void whatTheWebClientSendsIsSentOnAndAnswered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// MainActivity is set up before pairing, so the app's send path exists when the web
		// client's messages arrive.
		Robolectric.buildActivity(MainActivity.class, launcher).setup();
		pair();
		// a text for a contact goes out through the app's own send path; no node answers, so the
		// web client is told the send to that contact failed
		fromWeb.put("DataMessage", "{\"webMessageType\":\"DataMessage\",\"fromUserExt\":447700900002,\"type\":\"Text\",\"data\":\"from the web\"}");
		await("the text's MessageSent", () -> toWeb.stream().anyMatch(m -> m[1].contains("\"value\":\"00447700900002\"")));
		fromWeb.put("TypingOrSeen", "{\"webMessageType\":\"TypingOrSeen\",\"contactExt\":\"447700900003\",\"isTyping\":true}");
		// The indicator's MessageSent is told apart from the text's by the additionalInfo field
		// that follows value.
		await("the indicator's MessageSent", () -> toWeb.stream().anyMatch(m -> m[1].contains("\"value\":\"00447700900003\",\"additionalInfo\"")));
		fromWeb.put("Initialisation", "{\"webMessageType\":\"Initialisation\"}");
		await("the Initialisation answer", () -> toWeb.stream().anyMatch(m -> m[0].equals("Initialisation")));
		String answer = toWeb.stream().filter(m -> m[0].equals("Initialisation")).findFirst().get()[1];
		// The Initialisation answer carries the id 12 of the app-to-web queue that pair created.
		assertEquals(12, JsonParser.parseString(answer).getAsJsonObject().get("id").getAsInt());
	}
}
