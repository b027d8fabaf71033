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
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The relay a call's parties meet at. The node opens a call (conversation id, UDP port) before it
 * rings the callee; the caller's worker (instruction 3) and the callee (instruction 4) then connect
 * by TCP with that id. The callee gets OK and the routing header, its ringing (26), answer (3,
 * sent on to the caller with the UDP port) or busy (4) go to the caller, the caller's cancel (5) to
 * the callee. The caller names the call's id as its line (the route's field 8, which the app also
 * names in a rejoin), a conference member the line its route got. On the call's UDP port the relay
 * learns the parties' legs from their first datagrams (the init: its second byte 0 for a caller's
 * role, 1 for the callee's) and forwards every datagram unchanged to each other one, but for the
 * hang-up (the 229-byte command 255): the first after the answer charges the paying party RATE per
 * minute for each second begun, and each goes on to the others with the talk time and the charge.
 * A rejoin (13 caller, 14 callee) moves that party's leg to the next new address in its role. A
 * command 255 naming a group (CallTask.endForConference) makes the call that group's conference: no
 * hang-up, not passed on; its members join it as callers, answered at once, and a party's hang-up
 * ends only its own leg while two others stay. A transfer's answer (the target's first datagram in
 * the transferring party's role) ends that party's leg as a hang-up would.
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

	/** The call of a line: the call's own id or a conference member's line; null if none. */
	private Call lineOf(long line) {
		Call call = calls.get(line);
		for (Call each : calls.values()) {
			call = call == null && each.members.containsKey(line) ? each : call;
		}
		return call;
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
			// callee: conversation, number dialled, terminal id; rejoin: the line
			byte[] body = new byte[instruction == CALLER ? 36 : instruction == CALLEE ? 26 : 8];
			in.readFully(body);
			ByteBuffer b = NodeServer.le(body.length).put(body);
			b.flip();
			long line = b.getLong();
			Call call = instruction == CALLER ? calls.get(b.getLong(10)) : lineOf(line);
			if (call == null || (instruction == CALLER && line != call.conversationId && !call.members.containsKey(line))) {
				out.write(NodeServer.NOT_FOUND);
				NodeServer.close(socket);
			} else if (instruction == CALLER && line != call.conversationId) {
				call.joining.add(call.members.get(line));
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
				call.rejoin(instruction == REJOIN_CALLER ? 0 : 1, call.members.getOrDefault(line, 0L));
				out.write(NodeServer.OK);
				NodeServer.close(socket);
			}
		} catch (IOException e) {
			NodeServer.close(socket);
		}
	}

	/** Learns the parties' legs and forwards each one's datagrams to the others; an idle minute ends the call. */
	private void forward(Call call) {
		Map<SocketAddress, Leg> parties = call.legs;
		byte[] buffer = new byte[65536];
		try {
			call.udp.setSoTimeout(60000);
			while (true) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				call.udp.receive(packet);
				SocketAddress from = packet.getSocketAddress();
				if (call.left.contains(from)) {
					continue; // a leg the relay ended: its answer to the hang-up and what follows
				}
				if (!parties.containsKey(from)) {
					call.join(from, packet.getLength() == 2 ? buffer[1] : -1);
				}
				if (packet.getLength() == COMMAND && (buffer[0] & 0xFF) == HANG_UP) {
					long group = ByteBuffer.wrap(buffer, 1, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
					if (standIn.node.admin.groups.containsKey(group)) {
						call.conference = group;
						StandIn.log("relay: call " + call.conversationId + " is conference " + group);
						continue;
					}
					if (call.conference != 0 && parties.size() > 2) {
						call.end(parties.get(from), buffer);
						continue;
					}
					call.hangUp(buffer);
				}
				for (SocketAddress party : parties.keySet()) {
					if (!party.equals(from)) {
						call.udp.send(new DatagramPacket(buffer, packet.getLength(), party));
					}
				}
			}
		} catch (IOException e) {
			close(call);
		}
	}

	/** A party's leg at the call's UDP port: its address, account, role (0 caller, 1 callee, -1 unknown) and since when it talks. */
	static final class Leg {
		final SocketAddress address;
		final long account, since;
		final int role;

		Leg(SocketAddress address, long account, int role, long since) {
			this.address = address;
			this.account = account;
			this.role = role;
			this.since = since;
		}
	}

	final class Call {
		final long conversationId, caller, callee;
		final DatagramSocket udp;
		/** The group whose conference the call is (0: none), its members' accounts by line, and those joined but not yet heard. */
		volatile long conference;
		final Map<Long, Long> members = new ConcurrentHashMap<Long, Long>();
		final Queue<Long> joining = new ConcurrentLinkedQueue<Long>();
		/** The legs by address, and the addresses of legs the relay ended. */
		final Map<SocketAddress, Leg> legs = new ConcurrentHashMap<SocketAddress, Leg>();
		final Set<SocketAddress> left = ConcurrentHashMap.newKeySet();
		/** A rejoin's role (-1: none) and member (0: none); a transfer's party and its target. */
		private int rejoinRole = -1;
		private long rejoinMember, transferring, transferTo;
		private OutputStream callerOut, calleeOut;
		/** When the callee answered (0: not yet); the talk time and charge once a party hung up. */
		private volatile long answeredAt;
		private long seconds;
		private float charge;
		/** Who pays the call (0: no one now) and since when. */
		private long payer, paysFrom;
		/** What the callee said before the caller connected. */
		private final ByteArrayOutputStream toCaller = new ByteArrayOutputStream();

		Call(long conversationId, long caller, long callee, DatagramSocket udp) {
			this.conversationId = conversationId;
			this.caller = caller;
			this.callee = callee;
			this.udp = udp;
			payer = caller;
		}

		/** The account's leg, or (account 0) the leg in the role that is no member's; null if none. */
		private Leg leg(long account, int role) {
			for (Leg leg : legs.values()) {
				if (account != 0 ? leg.account == account : leg.role == role && !members.containsValue(leg.account)) {
					return leg;
				}
			}
			return null;
		}

		synchronized void rejoin(int role, long member) {
			rejoinRole = role;
			rejoinMember = member;
			StandIn.log("relay: a rejoin in call " + conversationId + " (role " + role + ")");
		}

		synchronized void transfer(long party, long to) {
			transferring = party;
			transferTo = to;
		}

		/**
		 * A new address's leg: the rejoining party's or a transfer's target in that role, else the
		 * caller's, the callee's or that of a member who joined.
		 */
		synchronized void join(SocketAddress from, int role) {
			long now = System.currentTimeMillis();
			Leg old = role == rejoinRole && transferTo == 0 ? leg(rejoinMember, role) : null;
			if (old != null) {
				legs.remove(old.address);
				legs.put(from, new Leg(from, old.account, role, old.since));
				rejoinRole = -1;
				StandIn.log("relay: +" + old.account + " rejoined call " + conversationId + " from " + from);
				return;
			}
			old = transferTo != 0 ? leg(transferring, role) : null;
			if (old != null && old.role == role) {
				byte[] command = new byte[COMMAND];
				command[0] = (byte) HANG_UP;
				boolean paid = old.account == payer;
				end(old, command);
				if (paid) {
					payer = transferTo;
					paysFrom = now;
				}
				StandIn.log("relay: +" + transferTo + " takes +" + old.account + "'s place in call " + conversationId);
				legs.put(from, new Leg(from, transferTo, role, now));
				transferTo = 0;
				return;
			}
			long account = role == 1 ? callee : role == 0 && leg(0, 0) == null ? caller : role == 0 && !joining.isEmpty() ? joining.poll() : 0;
			legs.put(from, new Leg(from, account, role, now));
		}

		/**
		 * Ends one leg as a hang-up would: the relay answers it with the leg's talk time and the
		 * charge for it, which the payer and a conference member pay.
		 */
		synchronized void end(Leg leg, byte[] command) {
			long talked = answeredAt == 0 ? 0 : secondsSince(Math.max(leg.since, leg.account == payer ? paysFrom : answeredAt));
			float paid = leg.account == payer || members.containsValue(leg.account) ? debit(leg.account, talked) : 0;
			if (leg.account == payer) {
				payer = 0;
			}
			StandIn.log("relay: +" + leg.account + "'s leg of call " + conversationId + " ended after " + talked + " s, charged " + paid);
			fill(command, talked, paid);
			legs.remove(leg.address);
			left.add(leg.address);
			try {
				udp.send(new DatagramPacket(command, COMMAND, leg.address));
			} catch (IOException ignored) {
			}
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
					paysFrom = answeredAt;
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
		 * The first hang-up after the answer charges the payer; each one (the other party answers
		 * it with its own) is passed on with the talk time (s), no forward id and the charge.
		 */
		synchronized void hangUp(byte[] command) {
			if (answeredAt == 0) {
				return;
			}
			if (seconds == 0) {
				seconds = secondsSince(paysFrom);
				charge = debit(payer, seconds);
				StandIn.log("relay: call " + conversationId + " ended after " + seconds + " s, +" + payer + " charged " + charge);
			}
			fill(command, seconds, charge);
		}

		/** The seconds begun since the time (at least one). */
		private long secondsSince(long time) {
			return Math.max(1, (System.currentTimeMillis() - time + 999) / 1000);
		}

		/** Charges the account RATE per minute for the seconds and returns the charge; no account (0 or unknown) is charged nothing. */
		private float debit(long number, long seconds) {
			StandIn.Account account = standIn.accounts.get(number);
			if (account == null) {
				return 0;
			}
			float charge = RATE * seconds / 60f;
			synchronized (account) {
				account.balance -= charge;
			}
			return charge;
		}

		/** A hang-up's talk time (s), no forward id and the charge. */
		private void fill(byte[] command, long seconds, float charge) {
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
