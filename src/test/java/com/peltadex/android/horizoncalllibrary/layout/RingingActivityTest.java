package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.fcm.MyFcmListenerService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * A call push (NPC) rings through the relay named in it and shows the ringing screen; accepting
 * tells the relay and opens the call screen for the caller, rejecting tells it busy. A conference
 * invite push (NPCC) shows the conference ringing screen, and joining calls the conference.
 */
@RunWith(RobolectricTestRunner.class)
public class RingingActivityTest {

	private static final long CALLER = 447700900123L;

	private Application app;
	private ServiceController<CallManager> manager;
	private ServerSocket relay;
	private final BlockingQueue<Integer> fromCallee = new ArrayBlockingQueue<Integer>(8);

	@Before
	public void start() throws IOException {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("UserSettings", 0).edit().putString("TerminalID", "term000001").commit();
		Session.init(app);
		Strings.load(app);
		// the service the program starts, which holds the signalling client
		manager = Robolectric.buildService(CallManager.class).create().startCommand(0, 1);
		relay = lowPort();
		new Thread(() -> relay(relay, fromCallee)).start();
	}

	@After
	public void stop() throws IOException {
		relay.close();
		manager.destroy();
	}

	/** A call push as the node sends it: it rings through the relay and shows the ringing screen. */
	private RingingActivity ring() throws Exception {
		Map<String, String> data = new HashMap<String, String>();
		data.put("body_loc_key", "NPC");
		data.put("1", "1");
		data.put("3", "127.0.0.1");
		data.put("4", "5001");
		data.put("5", "0");
		data.put("6", String.valueOf(relay.getLocalPort()));
		data.put("26", String.valueOf(CALLER));
		Robolectric.buildService(MyFcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("node@fcm").setData(data).build());

		Intent ring = null;
		for (int i = 0; ring == null && i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ring = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(ring);
		assertEquals(Integer.valueOf(26), fromCallee.poll(5, TimeUnit.SECONDS));
		return Robolectric.buildActivity(RingingActivity.class, ring).setup().get();
	}

	@Test
	public void callPushRingsAndAcceptOpensTheCallForTheCaller() throws Exception {
		RingingActivity ringing = ring();
		String caller = ringing.getIntent().getStringExtra("PhoneNumber");
		// the caller the relay named, made international once
		assertEquals("00" + CALLER, caller);
		assertEquals(Session.getContactName(caller, false), ((TextView) ringing.findViewById(R.id.textViewPhoneNumber)).getText().toString());

		ringing.findViewById(R.id.buttonAccept).performClick();

		assertEquals(Integer.valueOf(3), fromCallee.poll(5, TimeUnit.SECONDS));
		Intent call = shadowOf(ringing).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(caller, call.getStringExtra("PhoneNumber"));
		assertFalse(CallActivity.isOutgoingCall);
	}

	@Test
	public void rejectSendsBusyAndClosesTheRing() throws Exception {
		RingingActivity ringing = ring();

		ringing.findViewById(R.id.buttonReject).performClick();

		assertEquals(Integer.valueOf(4), fromCallee.poll(5, TimeUnit.SECONDS));
		assertNull(shadowOf(ringing).getNextStartedActivity());
		assertTrue(ringing.isFinishing());
	}

	@Test
	public void conferencePushRingsAndJoinCallsTheConference() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("body_loc_key", "NPCC");
		data.put("1", "20");
		data.put("4", "5002");
		data.put("5", "0");
		data.put("11", "1.0");
		data.put("26", String.valueOf(CALLER));
		data.put("30", "447700900999");
		Robolectric.buildService(MyFcmListenerService.class).create().get()
				.onMessageReceived(new RemoteMessage.Builder("node@fcm").setData(data).build());

		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(ConferenceRingingActivity.class.getName(), ring.getComponent().getClassName());
		assertEquals("00447700900999", ring.getStringExtra("ExtraConferenceNumber"));
		ConferenceRingingActivity invite = Robolectric.buildActivity(ConferenceRingingActivity.class, ring).setup().get();
		invite.findViewById(R.id.buttonAccept).performClick();

		Intent call = shadowOf(invite).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(ring.getStringExtra("ExtraConferenceNumber"), call.getStringExtra("PhoneNumber"));
	}

	/** The relay keeps its ports in 16-bit signed fields: one below 32768. */
	public static ServerSocket lowPort() throws IOException {
		for (int port = 21000; ; port++) {
			try {
				return new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
			} catch (IOException taken) {
				// next
			}
		}
	}

	/** The relay's callee side: terminal info naming the call in, OK and the routing header naming the caller out, then what the callee sends. */
	private static void relay(ServerSocket server, BlockingQueue<Integer> fromCallee) {
		try (Socket socket = server.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] info = new byte[32];
			in.readFully(info);
			OutputStream out = socket.getOutputStream();
			// the relay knows the call by the conversation id the push named (5001): another is NotFound
			if (ByteBuffer.wrap(info, 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong() != 5001) {
				out.write(-14);
				return;
			}
			out.write(-56);
			out.write(ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putShort((short) 21999).put((byte) 0).put((byte) 0).putLong(CALLER).array());
			out.flush();
			for (int b; (b = in.read()) >= 0; ) {
				fromCallee.add(b);
			}
		} catch (IOException e) {
			// closed
		}
	}
}
