// Local stand-in for the app's servers: the voice relay ("terminal"), TCP call set-up and UDP media.
package com.peltadex.android.horizoncalllibrary.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The relay a call's parties meet at. The node opens a call (conversation id, UDP port) before it
 * rings the callee; the caller's worker (instruction 3) and the callee (instruction 4) then connect
 * by TCP with that id. The callee gets OK and the routing header, its ringing (26), answer (3,
 * sent on to the caller with the UDP port) or busy (4) go to the caller, the caller's cancel (5) to
 * the callee. On the call's UDP port the relay learns the parties from their first datagrams and
 * forwards every datagram unchanged to each other one, but for the hang-up (the 229-byte command
 * 255): the first after the answer charges the caller RATE per minute for each second begun, and
 * each goes on to the others with the talk time and the charge. A command 255 naming a group
 * (CallTask.endForConference) makes the call that group's conference: no hang-up, not passed on;
 * its members join it as callers, answered at once.
 */
final class VoiceRelay {

	static final int CALLER = 3, CALLEE = 4, REJOIN_CALLER = 13, REJOIN_CALLEE = 14;
	static final byte RINGING = 26, ANSWERED = 3, BUSY = 4, CANCEL = 5;
	/** The per-minute rate of a call, which the node's route reply names and the relay charges. */
	static final float RATE = 0.6f;
	static final int COMMAND = 229, HANG_UP = 0xFF;

	final String terminalId;
	private final StandIn standIn;
	private final ServerSocket server;
	private final Map<Long, Call> calls = new ConcurrentHashMap<Long, Call>();
	private final ExecutorService threads = Executors.newCachedThreadPool();

	VoiceRelay(StandIn standIn, int port, String terminalId) throws IOException {
		this.standIn = standIn;
		this.terminalId = terminalId;
		server = port != 0 ? new ServerSocket(port, 50, StandIn.LOOPBACK)
				: bindLow(20000 + standIn.random.nextInt(8000), p -> new ServerSocket(p, 50, StandIn.LOOPBACK));
		threads.execute(() -> StandIn.acceptEach(server, threads, this::serve));
	}

	interface Binder<T> {
		T bind(int port) throws IOException;
	}

	/**
	 * The client keeps relay ports in signed 16-bit fields (ServerRouting, RoutingHeader), so the
	 * relay's ports are taken from the first free one at or above the given port and below 32768.
	 */
	static <T> T bindLow(int first, Binder<T> binder) throws IOException {
		for (int i = 0; i < 32768 - 1024; i++) {
			int port = 1024 + (first - 1024 + i) % (32768 - 1024);
			try {
				return binder.bind(port);
			} catch (IOException busy) {
				// taken: try the next one
			}
		}
		throw new IOException("no free port below 32768");
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		for (Call call : calls.values()) {
			close(call);
		}
		threads.shutdownNow();
	}

	Call open(long caller, long callee) throws IOException {
		Call call = new Call(standIn.nextId(), caller, callee, bindLow(port() + 1, p -> new DatagramSocket(p, StandIn.LOOPBACK)));
		calls.put(call.conversationId, call);
		threads.execute(() -> forward(call));
		return call;
	}

	/** The call that is the group's conference, or null. */
	Call conference(long group) {
		for (Call call : calls.values()) {
			if (call.conference == group) {
				return call;
			}
		}
		return null;
	}

	/** The open call the account is a party of, or null. */
	Call callOf(long party) {
		for (Call call : calls.values()) {
			if (call.caller == party || call.callee == party) {
				return call;
			}
		}
		return null;
	}

	void close(Call call) {
		calls.remove(call.conversationId);
		call.udp.close();
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(120000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] header = new byte[6];
			in.readFully(header);
			int instruction = header[5];
			// caller: id, quality, reserved flag, conversation, called number, terminal id
			// callee: conversation, number dialled, terminal id; rejoin: conversation
			byte[] body = new byte[instruction == CALLER ? 36 : instruction == CALLEE ? 26 : 8];
			in.readFully(body);
			ByteBuffer b = NodeServer.le(body.length).put(body);
			b.flip();
			long party = instruction == CALLER ? b.getLong() : 0;
			if (instruction == CALLER) {
				b.position(10);
			}
			Call call = calls.get(b.getLong());
			if (call == null || (instruction == CALLER && party != call.caller && !call.members.contains(party))) {
				out.write(NodeServer.NOT_FOUND);
				NodeServer.close(socket);
			} else if (instruction == CALLER && party != call.caller) {
				out.write(call.answered());
				out.flush();
				while (in.read() >= 0) {
					// the member's worker holds the line until it leaves
				}
				NodeServer.close(socket);
			} else if (instruction == CALLER) {
				call.attachCaller(socket, in, out);
			} else if (instruction == CALLEE) {
				out.write(NodeServer.OK);
				out.write(NodeServer.le(12).putShort((short) call.udp.getLocalPort()).put((byte) 0).put((byte) 0).putLong(call.caller).array());
				out.flush();
				call.attachCallee(socket, in);
			} else {
				out.write(NodeServer.OK);
				NodeServer.close(socket);
			}
		} catch (IOException e) {
			NodeServer.close(socket);
		}
	}

	/** Learns the parties' addresses and forwards each one's datagrams to the others; an idle minute ends the call. */
	private void forward(Call call) {
		List<SocketAddress> parties = new CopyOnWriteArrayList<SocketAddress>();
		byte[] buffer = new byte[65536];
		try {
			call.udp.setSoTimeout(60000);
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				call.udp.receive(packet);
				SocketAddress from = packet.getSocketAddress();
				if (!parties.contains(from)) {
					parties.add(from);
				}
				if (packet.getLength() == COMMAND && (buffer[0] & 0xFF) == HANG_UP) {
					long group = ByteBuffer.wrap(buffer, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
					if (standIn.node.admin.groups.containsKey(group)) {
						call.conference = group;
						StandIn.log("relay: call " + call.conversationId + " is conference " + group);
						continue;
					}
					call.hangUp(buffer);
				}
				for (SocketAddress party : parties) {
					if (!party.equals(from)) {
						call.udp.send(new DatagramPacket(buffer, packet.getLength(), party));
					}
				}
			}
		} catch (IOException e) {
			close(call);
		}
	}

	final class Call {
		final long conversationId, caller, callee;
		final DatagramSocket udp;
		/** The group whose conference the call is (0: none), and the members who joined it. */
		volatile long conference;
		final Set<Long> members = ConcurrentHashMap.newKeySet();
		private OutputStream callerOut, calleeOut;
		/** When the callee answered (0: not yet); the talk time and charge once a party hung up. */
		private volatile long answeredAt;
		private long seconds;
		private float charge;
		/** What the callee said before the caller connected. */
		private final ByteArrayOutputStream toCaller = new ByteArrayOutputStream();

		Call(long conversationId, long caller, long callee, DatagramSocket udp) {
			this.conversationId = conversationId;
			this.caller = caller;
			this.callee = callee;
			this.udp = udp;
		}

		void attachCaller(Socket socket, DataInputStream in, OutputStream out) throws IOException {
			synchronized (this) {
				callerOut = out;
				toCaller.writeTo(out);
				out.flush();
			}
			int b;
			while ((b = in.read()) >= 0) {
				if (b == CANCEL) {
					synchronized (this) {
						send(calleeOut, CANCEL);
					}
					break;
				}
			}
			NodeServer.close(socket);
		}

		/** The answer a caller gets: ANSWERED and the call's UDP port. */
		byte[] answered() {
			int port = udp.getLocalPort();
			return new byte[] {ANSWERED, (byte) port, (byte) (port >> 8), 0};
		}

		void attachCallee(Socket socket, DataInputStream in) throws IOException {
			synchronized (this) {
				calleeOut = socket.getOutputStream();
			}
			int b;
			while ((b = in.read()) >= 0) {
				if (b == RINGING) {
					toCaller(new byte[] {RINGING});
				} else if (b == ANSWERED) {
					answeredAt = System.currentTimeMillis();
					toCaller(answered());
					break;
				} else if (b == BUSY) {
					toCaller(new byte[] {BUSY});
					break;
				}
			}
			NodeServer.close(socket);
		}

		/**
		 * The first hang-up after the answer charges the caller; each one (the other party answers
		 * it with its own) is passed on with the talk time (s), no forward id and the charge.
		 */
		synchronized void hangUp(byte[] command) {
			if (answeredAt == 0) {
				return;
			}
			if (seconds == 0) {
				seconds = Math.max(1, (System.currentTimeMillis() - answeredAt + 999) / 1000);
				charge = RATE * seconds / 60f;
				StandIn.Account account = standIn.accounts.get(caller);
				synchronized (account) {
					account.balance -= charge;
				}
				StandIn.log("relay: call " + conversationId + " ended after " + seconds + " s, +" + caller + " charged " + charge);
			}
			ByteBuffer.wrap(command, 1, 20).order(ByteOrder.LITTLE_ENDIAN).putLong(seconds).putLong(0).putFloat(charge);
		}

		private synchronized void toCaller(byte[] bytes) throws IOException {
			if (callerOut == null) {
				toCaller.write(bytes);
			} else {
				send(callerOut, bytes);
			}
		}

		private void send(OutputStream out, byte... bytes) {
			if (out != null) {
				try {
					out.write(bytes);
					out.flush();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
