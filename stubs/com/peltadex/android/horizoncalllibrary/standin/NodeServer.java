// Local stand-in for the app's servers: the node (raw TCP, the app's binary protocol).
package com.peltadex.android.horizoncalllibrary.standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The node. Each connection: the node greets with int32 length and a 4-byte key, reads one request
 * (12-byte header, then the body it announces, signed with SHA-1 over the bytes, the key and the
 * terminal's secrets), and answers with a status byte and blocks of encoded address and lines.
 * A client that speaks first is the browser's Surf proxy, which SurfProxy serves.
 * Register keeps the socket open as the account's push channel; put-data is stored and pushed to the
 * recipient's channel; a route rings the callee through its channel and sends the caller to the relay.
 * A user asked into a conference (a group of the asker's) is rung with the conference push; a
 * member's route to the group's number joins the call that is its conference.
 */
final class NodeServer {

	// ResponseStatus codes the client branches on
	static final byte OK = (byte) 0xC8, RESERVED_PHONE = 2, CLOSE_SOCKET = 12, KEEP_OPEN = 13, INVALID_SIGNATURE = -2,
			UNKNOWN_INSTRUCTION = -4, TOO_BIG = -6, NO_CREDIT = -11, NOT_FOUND = -14, NOT_AVAILABLE = -18;
	// message2.MessageType codes of the requests served
	static final int REGISTER = 1, PUT_SMS = 3, CHECK_IF_REGISTERED = 5, ROUTE = 6, PUT_DATA = 15, SECURE_CHAT = 26, ADMIN = 10000;
	static final int TRANSFER = 29, JOIN_CONFERENCE = 24, ASK_INTO_CONFERENCE = 25;
	// message2.RequestType codes of the admin requests served
	static final String RECORD_STATISTICS = "113";
	static final byte[] MAGIC = {(byte) 0x8C, (byte) 0x9E, (byte) 0x8E, (byte) 0x9E};
	static final int MAX_DATA = 10000000;
	// DeliveryStatus answers to a delivered message that ask for a receipt
	static final byte ACK = 8, ACK_SEEN = 10, ACK_TYPING = 11;
	// the envelope segments (message.MessageType) of a recall and of a secure chat's key id
	static final byte RECALL = 0x18, ENCRYPTION_KEY = 0x26;
	// message.MessageType of the envelope segment the node reads
	static final byte CREDIT_TRANSFER = 0x0C;
	/** How long the node waits for a Surf request before it greets (ms). */
	static final int SURF_WAIT = 100;

	private final StandIn standIn;
	private final ServerSocket server;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	final Admin admin;
	/** The node's id of each message by sender, recipient and the sender's own id of it. */
	private final Map<String, Long> nodeIds = new ConcurrentHashMap<String, Long>();

	NodeServer(StandIn standIn, int port) throws IOException {
		this.standIn = standIn;
		admin = new Admin(standIn);
		server = new ServerSocket(port, 50, StandIn.LOOPBACK);
		threads.execute(() -> StandIn.acceptEach(server, threads, this::serve));
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		threads.shutdownNow();
	}

	/** PayloadDecoder's encoding: each byte plus its index modulo 255. */
	static byte[] encode(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] + i % 255);
		}
		return out;
	}

	static byte[] decode(byte[] data) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] - i % 255);
		}
		return out;
	}

	static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** One response block: int32 payload length, int16 address length, line count, last flag. */
	static byte[] block(String address, List<String> lines, boolean last) {
		byte[] addr = encode(address.getBytes(StandardCharsets.UTF_8));
		List<byte[]> encoded = new ArrayList<byte[]>();
		int size = addr.length;
		for (String line : lines) {
			byte[] bytes = encode(line.getBytes(StandardCharsets.UTF_8));
			encoded.add(bytes);
			size += 2 + bytes.length;
		}
		ByteBuffer out = le(8 + size).putInt(size).putShort((short) addr.length).put((byte) lines.size()).put((byte) (last ? 1 : 0)).put(addr);
		for (byte[] bytes : encoded) {
			out.putShort((short) bytes.length).put(bytes);
		}
		return out.array();
	}

	/** The request the client's message2.Request lays out. */
	static final class Request {
		int type;
		String terminalId;
		long billingId, userExt, serial;
		final List<byte[]> params = new ArrayList<byte[]>();
		ByteBuffer data;
		byte[] signed, hash;

		boolean signedBy(StandIn.Terminal terminal, byte[] key) {
			try {
				ByteBuffer buffer = ByteBuffer.allocate(signed.length + 4 + 32).order(ByteOrder.BIG_ENDIAN);
				buffer.put(signed).put(key).putLong(terminal.pin1).putLong(terminal.pin2).putLong(terminal.pin3);
				buffer.order(ByteOrder.LITTLE_ENDIAN).putLong(terminal.account.pin);
				return MessageDigest.isEqual(MessageDigest.getInstance("SHA-1").digest(buffer.array()), hash);
			} catch (Exception e) {
				return false;
			}
		}
	}

	static Request readRequest(DataInputStream in) throws IOException {
		byte[] header = new byte[12];
		in.readFully(header);
		if (!Arrays.equals(Arrays.copyOf(header, 4), MAGIC)) {
			throw new IOException("not a request header");
		}
		int size = ByteBuffer.wrap(header, 10, 2).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
		byte[] body = new byte[size];
		in.readFully(body);
		Request request = new Request();
		request.signed = new byte[12 + size - 20];
		System.arraycopy(header, 0, request.signed, 0, 12);
		System.arraycopy(body, 0, request.signed, 12, size - 20);
		request.hash = Arrays.copyOfRange(body, size - 20, size);
		ByteBuffer b = ByteBuffer.wrap(body, 0, size - 20).order(ByteOrder.LITTLE_ENDIAN);
		request.type = b.getInt() & 0x7FFFFFFF;
		byte[] tid = new byte[10];
		b.get(tid);
		request.terminalId = new String(tid, StandardCharsets.US_ASCII);
		request.billingId = b.getLong();
		request.userExt = b.getLong();
		b.position(b.position() + 12); // GPS floats, two shorts
		request.serial = b.getLong();
		b.getInt(); // state
		int count = b.get();
		for (int i = 0; i < count; i++) {
			byte[] param = new byte[b.getShort()];
			b.get(param);
			request.params.add(decode(param));
		}
		request.data = b.slice().order(ByteOrder.LITTLE_ENDIAN);
		return request;
	}

	private void serve(Socket socket) {
		boolean keep = false;
		try {
			// MacsClient (the browser's Surf proxy) speaks first; the node's other clients wait for its greeting
			socket.setSoTimeout(SURF_WAIT);
			int first;
			try {
				first = socket.getInputStream().read();
			} catch (SocketTimeoutException e) {
				first = -1;
			}
			if (first >= 0) {
				standIn.surf.serve(socket, first);
				return;
			}
			socket.setSoTimeout(30000);
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] key = new byte[4];
			standIn.random.nextBytes(key);
			out.write(le(8).putInt(0).put(key).array());
			out.flush();

			Request request = readRequest(in);
			StandIn.Terminal terminal = standIn.terminals.get(request.terminalId);
			if (terminal == null || terminal.billingId != request.billingId || terminal.account.cli != request.userExt) {
				refuse(out, NOT_FOUND);
			} else if (!request.signedBy(terminal, key)) {
				refuse(out, INVALID_SIGNATURE);
			} else {
				StandIn.Account account = terminal.account;
				switch (request.type) {
					case REGISTER:
						// after the registration's mode and flag, the action codes of the user's taps since the last one
						for (int i = 2; i < request.data.limit(); i++) {
							account.actions.add((int) request.data.get(i));
						}
						keep = register(socket, in, out, account);
						break;
					case ROUTE:
						route(out, account, request.serial);
						break;
					case PUT_DATA:
						putData(in, out, account, request);
						break;
					case CHECK_IF_REGISTERED:
						checkIfRegistered(out, request);
						break;
					case PUT_SMS:
						putSms(out, account, request);
						break;
					case TRANSFER:
						transfer(out, account, request.serial);
						break;
					case ASK_INTO_CONFERENCE:
						askIntoConference(out, account, request);
						break;
					case JOIN_CONFERENCE: // a member's accept (conversation, conference, coefficient); its route to the conference follows
						Admin.Group joined = request.data.remaining() >= 16 ? admin.groups.get(request.data.getLong(request.data.position() + 8)) : null;
						if (joined != null && joined.members.containsKey(account.cli)) {
							reply(out, OK, "", Collections.singletonList("OK"));
						} else {
							refuse(out, NOT_FOUND);
						}
						break;
					case SECURE_CHAT:
						if (standIn.accounts.containsKey(request.serial)) {
							String keyId = standIn.chatKeyId(account.cli, request.serial);
							reply(out, OK, keyId, Collections.<String>emptyList());
							announceKey(account, standIn.accounts.get(request.serial), keyId);
						} else {
							refuse(out, NOT_FOUND);
						}
						break;
					case ADMIN:
						if (!recordStatistics(out, account, request)) {
							admin.serve(out, account, request);
						}
						break;
					default:
						refuse(out, UNKNOWN_INSTRUCTION);
				}
			}
			if (!keep) {
				// the client answers a final response with CloseSocket (or KeepOpen, adopted above)
				socket.setSoTimeout(2000);
				in.read();
			}
		} catch (IOException e) {
			StandIn.log("node: " + e);
		} finally {
			if (!keep) {
				close(socket);
			}
		}
	}

	/** An AdminRequest of RecordStatistics: its code, then the log; the others are Admin's. */
	private boolean recordStatistics(OutputStream out, StandIn.Account account, Request request) throws IOException {
		String code = request.params.isEmpty() ? "" : new String(request.params.get(0), StandardCharsets.UTF_8);
		if (!RECORD_STATISTICS.equals(code) || request.params.size() < 2) {
			return false;
		}
		// the screens' codes with the time spent on each: "M[5230];K1[1200];"
		String log = new String(request.params.get(1), StandardCharsets.UTF_8);
		account.statistics.add(log);
		StandIn.log("node: +" + account.cli + " statistics " + log);
		reply(out, OK, "", Collections.<String>emptyList());
		return true;
	}

	static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}

	static void reply(OutputStream out, byte status, String address, List<String> lines) throws IOException {
		out.write(status);
		out.write(block(address, lines, true));
		out.flush();
	}

	/** A failure status with its code as the first line, which the client shows or matches. */
	static void refuse(OutputStream out, byte status) throws IOException {
		reply(out, status, "", Collections.singletonList(String.valueOf(status)));
	}

	/** KeepOpen with the account record; the client's KeepOpen byte makes the socket its push channel. */
	private boolean register(Socket socket, DataInputStream in, OutputStream out, StandIn.Account account) throws IOException {
		out.write(KEEP_OPEN);
		out.write(block("", Arrays.asList("OK", "", accountRecord(account)), true));
		out.flush();
		if (in.read() != KEEP_OPEN) {
			return false;
		}
		out.write(OK);
		out.flush();
		socket.setSoTimeout(30000);
		PushChannel old = account.push;
		account.push = new PushChannel(socket, in, out);
		if (old != null) {
			old.close();
		}
		StandIn.log("node: +" + account.cli + " registered, push channel open");
		threads.execute(() -> flush(account));
		return true;
	}

	/**
	 * The ';'-separated record UserAccount.loadUserInfo reads (fields 0 to 54); field 15 is the
	 * account's limit, whose bits are also the message types it may send: no limit. Field 24 is the
	 * account's own numbers, comma-separated (UserAccount.storeDidList): its number. Field 30 holds
	 * the feature bits (UserAccount.applySettings): surfing (0, the data-saving browser), call
	 * rejoining (1), statistics gathering (7, RecordStatistics), invites (14, the stand-in's
	 * /inviteuser), secure chat (20, the key server) and timed messages (22), and the top-ups the
	 * stand-in serves: Google Play (2), voucher (8), Ecocash (26),
	 * CashU (27), and the voicemail box when on (4) and SIM linking (39), both Admin's, and the web
	 * client (35, the settings' row); field 54 the SIM link's state; field 36 the products
	 * (storeProductLists): a Google Play product id, and the Ecocash and CashU ones, each
	 * id:label:amount; field 42 the restricted GPS zones of the setting standin.gpsZones.
	 */
	String accountRecord(StandIn.Account account) {
		long features = 1L | 1L << 1 | 1L << 2 | (account.voicemail ? 1L << 4 : 0) | 1L << 7 | 1L << 8 | 1L << 14 | 1L << 20 | 1L << 22 | 1L << 26 | 1L << 27 | 1L << 35
				| 1L << 39;
		String products = "credit_5,EcoCash5:5.00:5,EcoCash10:10.00:10,CashU5:5.00:5,CashU10:10.00:10";
		Object[] fields = {1, (float) account.balance, 1, 0, 0, 0, 0, 0, 0, 10, 10, 0, 0, 0, account.cli, Long.MAX_VALUE, 0, 1, MAX_DATA, 0, 100, 2, 4, 6,
				account.cli, 1, 128, 0, 0, "", features, 0, 2, 60000, standIn.nodeId, "", products, 3600000, -1, "", "", "", standIn.gpsZones, standIn.nodeId,
				"", "", "", 0, 0, 0, "", 0, "", 0, account.simLink};
		StringBuilder record = new StringBuilder();
		for (Object field : fields) {
			record.append(record.length() == 0 ? "" : ";").append(field);
		}
		return record.toString();
	}

	private void route(OutputStream out, StandIn.Account caller, long dialled) throws IOException {
		StandIn.Account callee = standIn.accounts.get(dialled);
		PushChannel push = callee == null ? null : callee.push;
		Admin.Group group = admin.groups.get(dialled);
		VoiceRelay.Call conference = group == null || !group.members.containsKey(caller.cli) ? null : standIn.relay.conference(dialled);
		if (caller.balance <= 0) {
			refuse(out, NO_CREDIT);
		} else if (conference != null) {
			long line = standIn.nextId();
			conference.members.put(line, caller.cli);
			reserved(out, conference.conversationId, caller, dialled, line);
			StandIn.log("node: +" + caller.cli + " joins conference " + dialled + " (conversation " + conference.conversationId + ")");
		} else if (callee == null) {
			refuse(out, NOT_FOUND);
		} else if (push == null) {
			refuse(out, NOT_AVAILABLE);
		} else {
			VoiceRelay.Call call = standIn.relay.open(caller.cli, dialled);
			if (!push.ring(caller.cli, standIn.relay.terminalId, call.conversationId, dialled, standIn.relay.port())) {
				standIn.relay.close(call);
				refuse(out, NOT_AVAILABLE);
				return;
			}
			reserved(out, call.conversationId, caller, dialled, call.conversationId);
			StandIn.log("node: +" + caller.cli + " rings +" + dialled + " (conversation " + call.conversationId + ")");
		}
	}

	/**
	 * A route's answer: ReservedPhone with the call's line at the relay, then OK. Its last field is
	 * the caller's line, which the app names to the relay in its call and in a rejoin.
	 */
	private void reserved(OutputStream out, long conversationId, StandIn.Account caller, long dialled, long callersLine) throws IOException {
		// the caller's per-minute rate at each call quality (low, average, high)
		String rate = String.valueOf(VoiceRelay.RATE);
		String line = conversationId + "," + standIn.relay.terminalId + "," + rate + "," + rate + "," + rate + "," + (int) caller.balance + "," + dialled + "," + standIn.relay.port() + "," + callersLine;
		out.write(RESERVED_PHONE);
		out.write(block(line, Collections.<String>emptyList(), false));
		reply(out, OK, "", Collections.<String>emptyList());
	}

	/**
	 * A call transfer: the party's call at the relay rings the number the header names through its
	 * push channel, to take the party's place (its role) with the other party.
	 */
	private void transfer(OutputStream out, StandIn.Account party, long to) throws IOException {
		StandIn.Account target = standIn.accounts.get(to);
		VoiceRelay.Call call = standIn.relay.callOf(party.cli);
		PushChannel push = target == null ? null : target.push;
		if (call == null || target == null) {
			refuse(out, NOT_FOUND);
		} else if (push == null || !push.transfer(party.cli, call, to, standIn.relay)) {
			refuse(out, NOT_AVAILABLE);
		} else {
			call.transfer(party.cli, to);
			reply(out, OK, "", Collections.singletonList(String.valueOf(call.conversationId)));
			StandIn.log("node: +" + party.cli + " transfers call " + call.conversationId + " to +" + to);
		}
	}

	/**
	 * ClientJoinConferenceLine (ContactListAdapter.addContactToConference): the serial names the
	 * user asked in, the data the asker's conversation, the conference (a group of the asker's) and
	 * the rate's coefficient. The user becomes a member and is rung with the conference push.
	 */
	private void askIntoConference(OutputStream out, StandIn.Account asker, Request request) throws IOException {
		boolean complete = request.data.remaining() >= 20;
		long conversation = complete ? request.data.getLong() : 0, conference = complete ? request.data.getLong() : 0;
		Admin.Group group = admin.groups.get(conference);
		StandIn.Account asked = standIn.accounts.get(request.serial);
		PushChannel push = asked == null ? null : asked.push;
		if (group == null || asked == null || !group.members.containsKey(asker.cli)) {
			refuse(out, NOT_FOUND);
		} else if (push == null || !push.conference(asker.cli, conversation, request.data.getFloat(), conference, asked.cli)) {
			refuse(out, NOT_AVAILABLE);
		} else {
			synchronized (group) {
				group.members.putIfAbsent(asked.cli, Admin.MEMBER);
			}
			reply(out, OK, "", Collections.singletonList("OK"));
			StandIn.log("node: +" + asker.cli + " asks +" + asked.cli + " into conference " + conference);
		}
	}

	/**
	 * A message: the header names the recipient (an account, or a group of which the sender is a
	 * member: then each other member gets it) and the envelope length; the node takes the bytes once it accepts.
	 */
	private void putData(DataInputStream in, OutputStream out, StandIn.Account sender, Request request) throws IOException {
		StandIn.Account recipient = standIn.accounts.get(request.serial);
		Admin.Group group = recipient == null ? admin.groups.get(request.serial) : null;
		int length = request.data.remaining() >= 4 ? request.data.getInt() : 0;
		long senderId = request.data.remaining() >= 8 ? request.data.getLong() : 0;
		List<StandIn.Account> recipients = new ArrayList<StandIn.Account>();
		if (recipient != null) {
			recipients.add(recipient);
		} else if (group != null) {
			synchronized (group) {
				if (group.members.containsKey(sender.cli)) {
					for (long member : group.members.keySet()) {
						StandIn.Account account = standIn.accounts.get(member);
						if (account != null && account != sender) {
							recipients.add(account);
						}
					}
				}
			}
		}
		if (recipient == null && (group == null || recipients.isEmpty())) {
			refuse(out, NOT_FOUND);
			return;
		}
		if (length <= 0 || length > MAX_DATA) {
			refuse(out, TOO_BIG);
			return;
		}
		out.write(OK);
		out.flush();
		byte[] envelope = new byte[length];
		in.readFully(envelope);
		ByteBuffer transfer = segment(decode(envelope), CREDIT_TRANSFER);
		if (transfer != null && (recipient == null || !moveCredit(sender, recipient, transfer.getInt(8) / 100.0))) {
			refuse(out, NO_CREDIT);
			return;
		}
		Date time = new Date();
		// a group's members share the node's id of a message
		readdressRecall(sender.cli, recipients.get(0).cli, envelope);
		Stored stored = new Stored(sender.cli, standIn.nextId(), senderId, standIn.headerId(time), time, envelope, (byte) 0);
		for (StandIn.Account each : recipients) {
			nodeIds.put(sender.cli + ">" + each.cli + ":" + senderId, stored.messageId);
			synchronized (each) {
				each.inbox.add(stored);
			}
			threads.execute(() -> flush(each));
		}
		// a transfer's answer carries the sender's account record (NodeRequest reads a third line with ';' as one)
		reply(out, OK, "", transfer == null ? Collections.singletonList(String.valueOf(stored.messageId))
				: Arrays.asList(String.valueOf(stored.messageId), "", accountRecord(sender)));
	}

	/** The data of the envelope's first segment of the type (MessageEnvelope: version 2, count, then type, int32 length, data), or null. */
	static ByteBuffer segment(byte[] envelope, byte type) {
		ByteBuffer b = ByteBuffer.wrap(envelope).order(ByteOrder.LITTLE_ENDIAN);
		if (b.remaining() < 2 || b.get() != 2) {
			return null;
		}
		for (int count = b.get() & 0xFF; count > 0 && b.remaining() >= 5; count--) {
			byte next = b.get();
			int size = b.getInt();
			if (size < 0 || size > b.remaining()) {
				return null;
			}
			if (next == type) {
				return ByteBuffer.wrap(envelope, b.position(), size).slice().order(ByteOrder.LITTLE_ENDIAN);
			}
			b.position(b.position() + size);
		}
		return null;
	}

	/** A credit transfer (DataMessageUploader.userExtBytes: number, then the amount in cents) moves credit the sender has. */
	private boolean moveCredit(StandIn.Account from, StandIn.Account to, double amount) {
		StandIn.Account first = from.cli < to.cli ? from : to, second = first == from ? to : from;
		synchronized (first) {
			synchronized (second) {
				if (amount <= 0 || from.balance < amount || from == to) {
					return false;
				}
				from.balance -= amount;
				to.balance += amount;
			}
		}
		StandIn.log("node: +" + from.cli + " transfers " + amount + " to +" + to.cli);
		return true;
	}

	/**
	 * An SMS to the number of the serial field, its text the first parameter: charged per segment as
	 * the chat bills it (SmsManager.divideMessage: 160 or 153 7-bit characters, else 70 or 67), and
	 * answered with the credit left in hundredths, or NoCredit. The stand-in's SMS is a log line.
	 */
	private void putSms(OutputStream out, StandIn.Account account, Request request) throws IOException {
		String text = request.params.isEmpty() ? "" : new String(request.params.get(0), StandardCharsets.UTF_8);
		boolean sevenBit = text.chars().allMatch(c -> c < 128);
		int single = sevenBit ? 160 : 70, part = sevenBit ? 153 : 67;
		int segments = text.length() <= single ? 1 : (text.length() + part - 1) / part;
		double charge = segments * standIn.smsPrice, balance;
		synchronized (account) {
			if (account.balance < charge) {
				reply(out, OK, "", Collections.singletonList(NO_CREDIT + ";"));
				return;
			}
			balance = account.balance -= charge;
		}
		StandIn.log("SMS from +" + account.cli + " to +" + request.serial + " (" + segments + " part(s), " + charge + "): " + text);
		reply(out, OK, "", Collections.singletonList(Math.round(balance * 100) + ";"));
	}

	/**
	 * The other party of a secure chat learns its key id as the app's key exchange reads it
	 * (RegistrationTask): a message from the asker holding one EncryptionKey segment, the id as text.
	 */
	private void announceKey(StandIn.Account from, StandIn.Account peer, String keyId) {
		byte[] id = keyId.getBytes(StandardCharsets.UTF_8);
		byte[] envelope = le(7 + id.length).put((byte) 2).put((byte) 1).put(ENCRYPTION_KEY).putInt(id.length).put(id).array();
		Date time = new Date();
		synchronized (peer) {
			peer.inbox.add(new Stored(from.cli, standIn.nextId(), 0, standIn.headerId(time), time, encode(envelope), (byte) 0));
		}
		threads.execute(() -> flush(peer));
	}

	/**
	 * A recall (its RecallMessage segment) names the message by the sender's own id of it, the
	 * session id of its put-data; the recipient knows it by the node's id, which the recall then carries.
	 */
	private void readdressRecall(long sender, long recipient, byte[] envelope) {
		byte[] plain = decode(envelope);
		ByteBuffer segments = ByteBuffer.wrap(plain).order(ByteOrder.LITTLE_ENDIAN);
		int count = plain.length < 2 ? 0 : plain[1] & 0xFF;
		segments.position(Math.min(2, plain.length));
		for (int i = 0; i < count && segments.remaining() >= 5; i++) {
			byte type = segments.get();
			int length = segments.getInt();
			if (length < 0 || length > segments.remaining()) {
				return;
			}
			Long nodeId = type == RECALL && length == 8 ? nodeIds.get(sender + ">" + recipient + ":" + segments.getLong(segments.position())) : null;
			if (nodeId != null) {
				segments.putLong(segments.position(), nodeId);
				System.arraycopy(encode(plain), 0, envelope, 0, envelope.length);
				return;
			}
			segments.position(segments.position() + length);
		}
	}

	private void checkIfRegistered(OutputStream out, Request request) throws IOException {
		StringBuilder ids = new StringBuilder(), nodes = new StringBuilder();
		while (request.data.remaining() >= 8) {
			long number = request.data.getLong();
			if (standIn.accounts.containsKey(number)) {
				ids.append(ids.length() == 0 ? "" : ",").append(number);
				nodes.append(nodes.length() == 0 ? "" : ",").append(standIn.nodeId);
			}
		}
		reply(out, OK, ids.toString(), Arrays.asList(nodes.toString(), ""));
	}

	/** Pushes the account's stored messages and receipts while its push channel takes them. */
	private void flush(StandIn.Account account) {
		PushChannel push = account.push;
		if (push == null) {
			return;
		}
		synchronized (push) {
			while (true) {
				Stored next;
				synchronized (account) {
					next = account.inbox.peek();
				}
				if (next == null) {
					return;
				}
				try {
					int ack = next.envelope == null ? push.receipt(account.cli, next, standIn.nodeId) : push.deliver(account.cli, next, standIn.nodeId);
					if (ack < 0) {
						return; // refused for now: kept for the next registration
					}
					synchronized (account) {
						account.inbox.remove(next);
					}
					StandIn.log("node: " + (next.envelope == null ? "receipt of " + next.messageId + " from +" : "message " + next.messageId + " from +")
							+ next.sender + " delivered to +" + account.cli);
					receipt(account, next, (byte) ack);
				} catch (IOException e) {
					push.close();
					if (account.push == push) {
						account.push = null;
					}
					return;
				}
			}
		}
	}

	/**
	 * The recipient's answer to a delivered message (MessageProcessor.getAckType) asks for a receipt
	 * when it is Ack, AckSeen or AckTyping: it goes to the sender, under the sender's own id of the
	 * message (the session id of its put-data), which is what the sender's chat row holds.
	 */
	private void receipt(StandIn.Account recipient, Stored message, byte ack) {
		StandIn.Account sender = standIn.accounts.get(message.sender);
		if (message.envelope == null || sender == null || message.senderId == 0 || (ack != ACK && ack != ACK_SEEN && ack != ACK_TYPING)) {
			return;
		}
		synchronized (sender) {
			sender.inbox.add(new Stored(recipient.cli, message.senderId, 0, message.headerId, new Date(), null, ack));
		}
		threads.execute(() -> flush(sender));
	}

	/** A message, or (with no envelope) the receipt of one, from sender, with the recipient's answer. */
	static final class Stored {
		final long sender, messageId, senderId, headerId;
		final byte[] envelope; // as the sender encoded it, which is what the recipient decodes
		final Date time;
		final byte ack;

		Stored(long sender, long messageId, long senderId, long headerId, Date time, byte[] envelope, byte ack) {
			this.sender = sender;
			this.messageId = messageId;
			this.senderId = senderId;
			this.headerId = headerId;
			this.time = time;
			this.envelope = envelope;
			this.ack = ack;
		}
	}

	/** A registered client's open socket; the node writes frames, the client answers each. */
	static final class PushChannel {
		private final Socket socket;
		private final DataInputStream in;
		private final OutputStream out;

		PushChannel(Socket socket, DataInputStream in, OutputStream out) {
			this.socket = socket;
			this.in = in;
			this.out = out;
		}

		static byte[] miniHeader(int instruction) {
			return new byte[] {MAGIC[0], MAGIC[1], MAGIC[2], MAGIC[3], 4, (byte) instruction};
		}

		/**
		 * Instruction 8: the 56-byte frame, the scheduled time, then the envelope if the client wants
		 * it. Returns the client's answer to the envelope (0 for a copy it already has), or -1 if it refused.
		 */
		synchronized int deliver(long recipient, Stored message, int nodeId) throws IOException {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			byte[] generic = encode(format.format(message.time).getBytes(StandardCharsets.US_ASCII));
			out.write(le(56 + generic.length).put(miniHeader(8)).putLong(recipient).putLong(message.sender).putLong(message.headerId)
					.putLong(message.messageId).putLong(message.messageId).putInt(nodeId).putInt(message.envelope.length)
					.putShort((short) generic.length).put(generic).array());
			out.flush();
			int answer = in.read();
			if (answer == 8) {
				return 0; // a copy the client already has
			}
			if (answer != (OK & 0xFF)) {
				if (answer < 0) {
					throw new EOFException();
				}
				return -1;
			}
			out.write(message.envelope);
			out.flush();
			return in.read();
		}

		/**
		 * Instruction 9 (message2.PushAckPacket, 44 bytes): the receipt of the recipient's message,
		 * then its generic data (CallSignaling.parseGenericData): "27" the time of the answer
		 * (MMddHHmmss, UTC), "28" typing (1) or seen (0) when it said so. Returns the client's answer.
		 */
		synchronized int receipt(long recipient, Stored receipt, int nodeId) throws IOException {
			SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			String json = "{\"27\":\"" + format.format(receipt.time) + "\""
					+ (receipt.ack == ACK ? "" : ",\"28\":" + (receipt.ack == ACK_TYPING ? 1 : 0)) + "}";
			byte[] generic = encode(json.getBytes(StandardCharsets.UTF_8));
			out.write(le(44 + generic.length).put(miniHeader(9)).putLong(receipt.sender).putLong(receipt.headerId).putLong(receipt.messageId)
					.putLong(recipient).putInt(nodeId).putShort((short) generic.length).put(generic).array());
			out.flush();
			int answer = in.read();
			if (answer < 0) {
				throw new EOFException();
			}
			return answer;
		}

		/**
		 * An incoming transfer frame (instruction 71, 56 bytes): who transfers, the relay's id and
		 * ports, the conversation, the other party as the caller id, the number rung and the role it
		 * takes (CallRole: 0 caller, 1 callee); the client answers OK.
		 */
		synchronized boolean transfer(long party, VoiceRelay.Call call, long to, VoiceRelay relay) {
			byte[] relayId = Arrays.copyOf(relay.terminalId.getBytes(StandardCharsets.US_ASCII), 10);
			boolean caller = call.caller == party;
			try {
				out.write(le(56).put(miniHeader(71)).putLong(party).put(relayId).putShort((short) relay.port()).putShort((short) call.udp.getLocalPort())
						.put((byte) 0).putLong(call.conversationId).put((byte) 0).putLong(caller ? call.callee : call.caller).put((byte) 0).putLong(to)
						.put((byte) (caller ? 0 : 1)).array());
				out.flush();
				return in.read() == (OK & 0xFF);
			} catch (SocketTimeoutException e) {
				return false;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		/**
		 * The conference push (instruction 69, message2.ClientJoinConference, 44 bytes): who asks,
		 * the conversation, the coefficient, the conference and the number asked, no generic data;
		 * the client answers OK and the conversation id.
		 */
		synchronized boolean conference(long asker, long conversation, float coeff, long conference, long asked) {
			try {
				out.write(le(44).put(miniHeader(69)).putLong(asker).putLong(conversation).putFloat(coeff).putLong(conference).putLong(asked)
						.putShort((short) 0).array());
				out.flush();
				int answer = in.read();
				in.readFully(new byte[8]);
				return answer == (OK & 0xFF);
			} catch (IOException e) {
				close();
				return false;
			}
		}

		/** An incoming call frame (53 bytes); the client answers ReservedPhone and the conversation id. */
		synchronized boolean ring(long caller, String relayId, long conversationId, long dialled, int relayPort) {
			byte[] address = new byte[19];
			byte[] id = relayId.getBytes(StandardCharsets.US_ASCII);
			address[0] = (byte) id.length;
			System.arraycopy(id, 0, address, 1, id.length);
			try {
				out.write(le(53).put(miniHeader(1)).putLong(caller).put(address).putLong(conversationId).putLong(dialled)
						.putShort((short) relayPort).putShort((short) 0).array());
				out.flush();
				int answer = in.read();
				byte[] echoed = new byte[8];
				in.readFully(echoed);
				return answer == RESERVED_PHONE && ByteBuffer.wrap(echoed).order(ByteOrder.LITTLE_ENDIAN).getLong() == conversationId;
			} catch (SocketTimeoutException e) {
				return false;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			NodeServer.close(socket);
		}
	}
}
