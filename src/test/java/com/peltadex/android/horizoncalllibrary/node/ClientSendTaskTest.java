package com.peltadex.android.horizoncalllibrary.node;

import static org.junit.Assert.assertEquals;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivityTest;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A message sent straight to the broker that holds its recipient (local messaging, ClientRouting). */
@RunWith(RobolectricTestRunner.class)
public class ClientSendTaskTest {

	@Test
	public void aRefusedSendClosesItsConnection() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		UserSettingsStore.setLong(SettingKey.UserExt, 447700900001L);
		UserSettingsStore.setString(SettingKey.TerminalID, "T000000001");
		// the broker's port, which the app keeps in a 16-bit signed field, as the relay's
		ServerSocket broker = RingingActivityTest.lowPort();
		MessageEnvelope text = new MessageEnvelope("447700900001",
				Arrays.asList(new Packet(MessageType.Text.getCode(), "hi".getBytes("UTF-8"))), true);
		ClientSendTask send = new ClientSendTask(new MessageBroker(447700900002L, "127.0.0.1", 5L, (short) broker.getLocalPort()), text, 9L);
		Thread sender = new Thread(send::sendMessage);
		sender.start();
		try (Socket connection = broker.accept()) {
			connection.getInputStream().read(new byte[54]);
			// the broker has no such recipient
			connection.getOutputStream().write(ResponseStatus.NotFound.getCode());
			connection.setSoTimeout(5000);
			// the app ends its connection: the broker reads its end
			assertEquals(-1, connection.getInputStream().read());
		} finally {
			broker.close();
			sender.join();
		}
	}
}
