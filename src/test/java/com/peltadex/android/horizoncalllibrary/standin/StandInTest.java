package com.peltadex.android.horizoncalllibrary.standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.account.RoutingHeader;
import com.peltadex.android.horizoncalllibrary.account.ServerRouting;
import com.peltadex.android.horizoncalllibrary.account.TerminalInfo;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.message2.RegisterMessage;
import com.peltadex.android.horizoncalllibrary.message2.Request;
import com.peltadex.android.horizoncalllibrary.message2.RouteMessage;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.NodeState;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Two clients provisioned and registered against the stand-in through the app's own message
 * classes (Request, RegisterMessage, RouteMessage) and parsers (PushDataV2, ServerRouting,
 * NodeResponse, RoutingHeader, TerminalInfo) over the app's TcpConnection.
 */
public class StandInTest {

	private static StandIn standIn;

	@BeforeClass
	public static void start() throws Exception {
		Properties ports = new Properties();
		for (String name : new String[] {"standin.provisioning", "standin.node", "standin.relay", "standin.media"}) {
			ports.setProperty(name, "0");
		}
		standIn = StandIn.start(ports);
		HostResolver.setHostOverrides(standIn.relayTerminalId() + HostResolver.domainSuffix + ":127.0.0.1");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	/** A device that went through register and activate, as RegisterTask and DeviceActivationTask post them. */
	private static final class Client {
		final long ext, pin, billing, pin1, pin2, pin3;
		final String terminalId;
		byte[] key;

		Client(JsonObject values) {
			ext = values.get("Cli").getAsLong();
			pin = values.get("Pin").getAsLong();
			billing = values.get("BillingId").getAsLong();
			pin1 = values.get("SecKey1").getAsLong();
			pin2 = values.get("SecKey2").getAsLong();
			pin3 = values.get("SecKey3").getAsLong();
			terminalId = values.get("TerminalId").getAsString();
		}

		/** A node connection past the greeting, whose key signs the request. */
		TcpConnection connect() throws Exception {
			TcpConnection node = new TcpConnection("127.0.0.1", standIn.nodePort());
			byte[] greeting = new byte[8];
			node.readFully(greeting, 8, 5000);
			key = Arrays.copyOfRange(greeting, 4, 8);
			return node;
		}
	}

	private static JsonObject post(String page, String body) throws Exception {
		HttpsURLConnection conn = (HttpsURLConnection) new URL("https://127.0.0.1:" + standIn.provisioningPort() + page).openConnection();
		conn.setSSLSocketFactory(standIn.clientTls().getSocketFactory());
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	private static Client provision(long phone) throws Exception {
		assertEquals("Success", post("/register", "{\"PhoneNumber\":\"" + phone + "\",\"CountryCode\":\"44\"}").get("Result").getAsString());
		assertEquals("Failure", post("/activate", "{\"PhoneNumber\":\"" + phone + "\",\"RegistrationCode\":\"1\"}").get("Result").getAsString());
		JsonObject values = post("/activate", "{\"PhoneNumber\":\"" + phone + "\",\"RegistrationCode\":\"" + standIn.codeFor(phone) + "\"}");
		assertEquals("Success", values.get("Result").getAsString());
		assertEquals(10, values.get("TerminalId").getAsString().getBytes(StandardCharsets.US_ASCII).length);
		return new Client(values);
	}

	/** One response as NodeProtocol.readMessage takes it: status, then a block of address and lines. */
	private static NodeState read(TcpConnection node) throws Exception {
		byte status = node.readByteDefault();
		byte[] header = new byte[8];
		node.readFully(header, 8, 5000);
		ByteBuffer b = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
		byte[] payload = new byte[b.getInt()];
		short addressLength = b.getShort();
		int lineCount = b.get();
		boolean last = b.get() == 1;
		node.readFully(payload, payload.length, 5000);
		ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
		byte[] address = new byte[addressLength];
		p.get(address);
		List<String> lines = new ArrayList<String>();
		for (int i = 0; i < lineCount; i++) {
			byte[] line = new byte[p.getShort()];
			p.get(line);
			lines.add(new String(new PayloadDecoder().decode(line), StandardCharsets.UTF_8));
		}
		return NodeResponse.create(status, new String(new PayloadDecoder().decode(address), StandardCharsets.UTF_8), lines, last);
	}

	/** RegisterRequest's exchange: KeepOpen with the account record, then the socket is the push channel. */
	private static TcpConnection register(Client client) throws Exception {
		TcpConnection node = client.connect();
		node.writeBytes(new RegisterMessage(client.key, 1, false, com.peltadex.android.horizoncalllibrary.message2.ActionType.Activation,
				"maker;brand;model;15;", "", "", client.ext, client.terminalId, client.billing, 0, 0, client.pin1, client.pin2, client.pin3,
				client.pin, null).getBytes());
		NodeState reply = read(node);
		assertEquals(ResponseStatus.KeepOpen, reply.getStatus());
		String[] record = reply.getLines().get(2).split(";");
		assertEquals(44, record.length);
		assertEquals(String.valueOf(client.ext), record[14]);
		node.writeByte(ResponseStatus.KeepOpen.getCode());
		assertEquals(ResponseStatus.OK.getCode(), node.readByteDefault());
		return node;
	}

	@Test
	public void messageIsStoredAndPushedToTheRecipient() throws Exception {
		Client alice = provision(447700900001L);
		Client bob = provision(447700900002L);

		// Alice's message to Bob (PutDataMessage's layout: envelope length and session in the data)
		byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
		byte[] envelope = ByteBuffer.allocate(7 + text.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).put((byte) 1).put((byte) 0)
				.putInt(text.length).put(text).array();
		byte[] encoded = new PayloadDecoder().encode(envelope.clone());
		TcpConnection node = alice.connect();
		node.writeBytes(new Request(alice.key, MessageType.PutDataMessage, bob.ext,
				ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(encoded.length).putLong(7).array(), false, alice.ext,
				alice.terminalId, alice.billing, 0, 0, alice.pin1, alice.pin2, alice.pin3, alice.pin).getPayload());
		assertEquals(ResponseStatus.OK.getCode(), node.readByteDefault());
		node.writeBytes(encoded);
		assertEquals(ResponseStatus.OK, read(node).getStatus());
		node.close();

		// Bob registers afterwards and gets it on his push channel
		TcpConnection push = register(bob);
		byte[] frame = new byte[56];
		push.readFully(frame, 56, 5000);
		PushDataV2 data = new PushDataV2(frame);
		assertEquals(8, data.getMiniHeaderType());
		assertEquals(bob.ext, data.getRecipientUserExt());
		assertEquals(alice.ext, data.getSenderUserExt());
		push.readFully(new byte[data.getGenericDataSize()], data.getGenericDataSize(), 5000);
		push.writeByte(ResponseStatus.OK.getCode());
		byte[] received = new byte[data.getFileSize()];
		push.readFully(received, received.length, 5000);
		assertArrayEquals(envelope, new PayloadDecoder().decode(received));
		push.writeByte(ResponseStatus.OK.getCode());
		push.close();
	}

	@Test
	public void callRingsTheCalleeAndTheRelayJoinsThem() throws Exception {
		Client alice = provision(447700900003L);
		Client bob = provision(447700900004L);

		// not registered yet: not available
		TcpConnection node = alice.connect();
		node.writeBytes(route(alice, bob.ext));
		assertEquals(ResponseStatus.NotAvailable, read(node).getStatus());
		node.close();

		TcpConnection push = register(bob);
		node = alice.connect();
		node.writeBytes(route(alice, bob.ext));

		// Bob is rung on his push channel and answers ReservedPhone with the conversation
		byte[] frame = new byte[53];
		push.readFully(frame, 53, 5000);
		ServerRouting ring = new ServerRouting(frame);
		assertEquals(alice.ext, ring.getUserId());
		assertEquals(standIn.relayPort(), ring.getTcpPort());
		assertEquals(InetAddress.getByName("127.0.0.1"), ring.getIpAddress());
		push.writeByte(ResponseStatus.ReservedPhone.getCode());
		push.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(ring.getConversationId()).array());

		// Alice gets the route line, then the final response
		NodeState line = read(node);
		assertEquals(ResponseStatus.ReservedPhone, line.getStatus());
		assertEquals(ring.getConversationId(), line.getDuration());
		assertEquals(standIn.relayPort(), line.getErrorCode());
		assertTrue(read(node).isSuccess());
		node.close();

		// Bob at the relay (CallSignaling.startRinging), then Alice (ConnectionWorker's 42 bytes)
		TcpConnection callee = new TcpConnection(line.getMessage(), ring.getTcpPort());
		callee.writeBytes(new TerminalInfo(ring.getConversationId(), ring.getNumberDialled(), bob.terminalId).getBuffer());
		assertEquals(ResponseStatus.OK.getCode(), callee.readByteDefault());
		byte[] routing = new byte[13];
		callee.readFully(routing, 12, 5000);
		RoutingHeader header = new RoutingHeader(routing);
		assertEquals(alice.ext, header.conversationId);
		callee.writeByte((byte) 26);
		TcpConnection caller = new TcpConnection(line.getMessage(), line.getErrorCode());
		caller.writeBytes(ByteBuffer.allocate(42).order(ByteOrder.LITTLE_ENDIAN).put(new MiniHeader(3).data).putLong(alice.ext).put((byte) 0)
				.put((byte) 0).putLong(line.getDuration()).putLong(bob.ext).put(alice.terminalId.getBytes(StandardCharsets.US_ASCII)).array());
		assertEquals(26, caller.readByteDefault());
		callee.writeByte((byte) 3);
		assertEquals(3, caller.readByteDefault());
		byte[] udp = new byte[3];
		caller.readFully(udp, 3, 5000);
		assertEquals(header.size, ByteBuffer.wrap(udp).order(ByteOrder.LITTLE_ENDIAN).getShort());

		// voice: each side says who it is, then datagrams pass unchanged
		InetAddress relay = InetAddress.getByName("127.0.0.1");
		try (DatagramSocket a = new DatagramSocket(); DatagramSocket b = new DatagramSocket()) {
			b.setSoTimeout(5000);
			b.send(new DatagramPacket(new byte[] {1, 1}, 2, relay, header.size));
			a.send(new DatagramPacket(new byte[] {1, 0}, 2, relay, header.size));
			byte[] voice = {9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 42};
			a.send(new DatagramPacket(voice, voice.length, relay, header.size));
			DatagramPacket got = new DatagramPacket(new byte[64], 64);
			b.receive(got);
			if (got.getLength() == 2) {
				b.receive(got); // Alice's own init, forwarded as well
			}
			assertArrayEquals(voice, Arrays.copyOf(got.getData(), got.getLength()));
		}
		caller.close();
		callee.close();
		push.close();
	}

	private static byte[] route(Client from, long to) {
		return new RouteMessage(from.key, to, false, false, false, "", String.valueOf(to), false,
				com.peltadex.android.horizoncalllibrary.ActionType.Call, "Alice", "1", String.valueOf(from.ext), from.ext, from.terminalId,
				from.billing, 0, 0, from.pin1, from.pin2, from.pin3, from.pin, "1").getBytes();
	}
}
