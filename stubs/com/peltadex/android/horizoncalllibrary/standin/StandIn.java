// Local stand-in for the app's servers (provisioning, node, voice relay, sticker store, Giphy, key server, browser pages).
package com.peltadex.android.horizoncalllibrary.standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;

/**
 * Starts the stand-ins on 127.0.0.1 and holds the state they share: the accounts that provisioning
 * creates, their terminals and credit, the messages waiting for their recipient, and the keys of
 * secure chats. Settings (system properties, or name=value arguments to main):
 * standin.provisioning (8443), standin.media (8080), standin.node (3010), standin.relay (3020),
 * standin.web (8090, the pages the browser's Surf proxy fetches, from the folder standin.pages),
 * where 0 picks a free port (below 32768 for the relay, whose ports the client keeps in 16-bit
 * signed fields); standin.credit, credit given to accounts as number:amount pairs, comma-separated
 * (none: an account starts with no credit; credit(number, amount) gives it too); standin.stickers,
 * the folder of the sticker store (none: an empty store); standin.gifs, the folder of Giphy's GIFs
 * (the stand-in's own gifs/); standin.relayId, the relay's terminal id;
 * standin.smsPrice, the credit an SMS segment costs (0.05); standin.vouchers, CODE:value,... the
 * vouchers that top-up redeems (none; addVoucher(code, value) registers one too); standin.gpsZones,
 * the restricted GPS zones of the node's account record, "[lat,lon,radius km],..." (none);
 * standin.walletActivation, true: provisioning also activates a number waiting for its code with
 * the number itself as the code, as the wallet step does (false).
 */
public class StandIn {

	static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

	/** Serves each connection the socket accepts on a thread of its own, until the socket is closed. */
	static void acceptEach(ServerSocket server, ExecutorService threads, Consumer<Socket> serve) {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				threads.execute(() -> serve.accept(socket));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** The node id that provisioning hands out and the node reports in its records. */
	final int nodeId = 1;
	double smsPrice;
	/** The account record's restricted GPS zones (standin.gpsZones), where top-ups are refused. */
	String gpsZones;
	/** The wallet step's activation, its own number as the code, is taken (standin.walletActivation). */
	boolean walletActivation;
	/** Credit given to numbers that have no account yet, added when provisioning makes it. */
	private final Map<Long, Double> pendingCredit = new ConcurrentHashMap<Long, Double>();
	private long lastHeaderTime;
	final SecureRandom random = new SecureRandom();
	final AtomicLong sequence = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

	/** Accounts by Cli (the full phone number). */
	final Map<Long, Account> accounts = new ConcurrentHashMap<Long, Account>();
	/** Terminals by their 10-character id. */
	final Map<String, Terminal> terminals = new ConcurrentHashMap<String, Terminal>();
	/** The value of each voucher code a test or run registered, until it is redeemed. */
	final Map<String, Double> vouchers = new ConcurrentHashMap<String, Double>();
	/** Secure chat keys by key id. */
	final Map<String, ChatKey> chatKeys = new ConcurrentHashMap<String, ChatKey>();

	Provisioning provisioning;
	NodeServer node;
	VoiceRelay relay;
	MediaServer media;
	SurfProxy surf;

	public static StandIn start(Properties settings) throws Exception {
		StandIn standIn = new StandIn();
		for (String pair : settings.getProperty("standin.credit", "").split(",")) {
			int colon = pair.indexOf(':');
			if (colon > 0) {
				standIn.credit(Long.parseLong(pair.substring(0, colon).trim()), Double.parseDouble(pair.substring(colon + 1).trim()));
			}
		}
		String stickers = settings.getProperty("standin.stickers");
		String pages = settings.getProperty("standin.pages");
		standIn.surf = new SurfProxy(standIn, port(settings, "standin.web", 8090), pages == null ? null : new File(pages));
		standIn.smsPrice = Double.parseDouble(settings.getProperty("standin.smsPrice", "0.05"));
		standIn.gpsZones = settings.getProperty("standin.gpsZones", "");
		standIn.walletActivation = Boolean.parseBoolean(settings.getProperty("standin.walletActivation", "false"));
		for (String voucher : settings.getProperty("standin.vouchers", "").split(",")) {
			if (voucher.contains(":")) {
				standIn.addVoucher(voucher.substring(0, voucher.indexOf(':')), Double.parseDouble(voucher.substring(voucher.indexOf(':') + 1)));
			}
		}
		standIn.relay = new VoiceRelay(standIn, port(settings, "standin.relay", 3020), settings.getProperty("standin.relayId", "relay00001"));
		standIn.node = new NodeServer(standIn, port(settings, "standin.node", 3010));
		standIn.provisioning = new Provisioning(standIn, port(settings, "standin.provisioning", 8443));
		standIn.media = new MediaServer(standIn, port(settings, "standin.media", 8080), stickers == null ? null : new File(stickers),
				new File(settings.getProperty("standin.gifs", "stubs/com/peltadex/android/horizoncalllibrary/standin/gifs")));
		log("provisioning https://127.0.0.1:" + standIn.provisioningPort() + ", node 127.0.0.1:" + standIn.nodePort()
				+ ", relay 127.0.0.1:" + standIn.relayPort() + " (terminal id " + standIn.relayTerminalId() + "), media and keys http://127.0.0.1:"
				+ standIn.mediaPort() + "/, pages http://127.0.0.1:" + standIn.webPort() + "/");
		return standIn;
	}

	private static int port(Properties settings, String name, int port) {
		return Integer.parseInt(settings.getProperty(name, String.valueOf(port)));
	}

	public void stop() {
		node.stop();
		relay.stop();
		provisioning.stop();
		media.stop();
		surf.stop();
		for (Account account : accounts.values()) {
			if (account.push != null) {
				account.push.close();
			}
		}
	}

	public int provisioningPort() {
		return provisioning.port();
	}

	public int nodePort() {
		return node.port();
	}

	public int relayPort() {
		return relay.port();
	}

	public int mediaPort() {
		return media.port();
	}

	public int webPort() {
		return surf.webPort();
	}

	public String relayTerminalId() {
		return relay.terminalId;
	}

	/** The last code "sent by SMS" to the phone number, or null. */
	public String codeFor(long phoneNumber) {
		Account account = accounts.get(phoneNumber);
		return account == null ? null : account.code;
	}

	/** Gives the phone number's account credit (kept for the account until provisioning makes it). */
	public void credit(long phoneNumber, double amount) {
		synchronized (pendingCredit) {
			Account account = accounts.get(phoneNumber);
			if (account == null) {
				pendingCredit.merge(phoneNumber, amount, Double::sum);
				return;
			}
			synchronized (account) {
				account.balance += amount;
			}
		}
	}

	/** The account of the number, made with a new PIN and the credit given to the number so far. */
	Account account(long phoneNumber) {
		synchronized (pendingCredit) {
			return accounts.computeIfAbsent(phoneNumber, cli -> {
				Double credit = pendingCredit.remove(cli);
				return new Account(cli, randomDigits(4), credit == null ? 0 : credit);
			});
		}
	}

	/**
	 * A message's header id: the time the node took it, as the yyMMddHHmmss digits the app reads
	 * (MessagesActivity.formatTimestamp, in the device's zone), a second after the last one when
	 * two messages come within the same second, so that each stays unique.
	 */
	synchronized long headerId(Date time) {
		lastHeaderTime = Math.max(time.getTime() / 1000 * 1000, lastHeaderTime + 1000);
		return Long.parseLong(new SimpleDateFormat("yyMMddHHmmss").format(new Date(lastHeaderTime)));
	}

	/** Makes the voucher code redeemable, once, for the given credit. */
	public void addVoucher(String code, double value) {
		vouchers.put(code, value);
	}

	/** A TLS context that trusts the provisioning server's certificate (and nothing else). */
	public SSLContext clientTls() {
		return provisioning.clientTls();
	}

	static void log(String text) {
		System.out.println("[stand-in] " + text);
	}

	long nextId() {
		return sequence.incrementAndGet();
	}

	/** A positive random number of the given count of decimal digits. */
	long randomDigits(int digits) {
		long low = (long) Math.pow(10, digits - 1);
		return low + (long) (random.nextDouble() * 9 * low);
	}

	/** A new terminal of the account, with its own id and secrets. */
	Terminal newTerminal(Account account) {
		String id;
		do {
			id = "T" + randomDigits(9);
		} while (terminals.containsKey(id));
		Terminal terminal = new Terminal(id, account, randomDigits(12), randomDigits(12), randomDigits(12), randomDigits(12));
		terminals.put(id, terminal);
		return terminal;
	}

	/** The key id of the secure chat between two accounts, made on first use. */
	String chatKeyId(long a, long b) {
		long low = Math.min(a, b), high = Math.max(a, b);
		for (Map.Entry<String, ChatKey> entry : chatKeys.entrySet()) {
			if (entry.getValue().low == low && entry.getValue().high == high) {
				return entry.getKey();
			}
		}
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			key.append(Character.forDigit(random.nextInt(16), 16));
		}
		String id = String.valueOf(nextId());
		chatKeys.put(id, new ChatKey(low, high, key.toString(), System.currentTimeMillis() / 1000 + 30L * 24 * 3600));
		return id;
	}

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		settings.putAll(System.getProperties());
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				settings.setProperty(arg.substring(0, eq), arg.substring(eq + 1));
			}
		}
		start(settings);
		Thread.currentThread().join();
	}

	static final class Account {
		final long cli;
		long pin;
		/** The code of the last registration, until an activation uses it. */
		String code;
		double balance;
		final Set<String> ownedSets = new HashSet<String>();
		/** Messages stored for this account until its push channel takes them. */
		final Deque<NodeServer.Stored> inbox = new ArrayDeque<NodeServer.Stored>();
		/** The statistics logs the app recorded (RecordStatistics), in arrival order. */
		final Deque<String> statistics = new java.util.concurrent.ConcurrentLinkedDeque<String>();
		/** The action codes the app's registrations carried (the Settings tab's taps), in arrival order. */
		final Deque<Integer> actions = new java.util.concurrent.ConcurrentLinkedDeque<Integer>();
		volatile NodeServer.PushChannel push;
		/** The voicemail box (Admin); the SIM link: its state (LinkState code), number and code. */
		boolean voicemail;
		int simLink;
		long simNumber;
		String simCode;

		Account(long cli, long pin, double balance) {
			this.cli = cli;
			this.pin = pin;
			this.balance = balance;
		}
	}

	static final class Terminal {
		final String id;
		final Account account;
		final long billingId, pin1, pin2, pin3;

		Terminal(String id, Account account, long billingId, long pin1, long pin2, long pin3) {
			this.id = id;
			this.account = account;
			this.billingId = billingId;
			this.pin1 = pin1;
			this.pin2 = pin2;
			this.pin3 = pin3;
		}
	}

	static final class ChatKey {
		final long low, high;
		final String key;
		final long expiry;

		ChatKey(long low, long high, String key, long expiry) {
			this.low = low;
			this.high = high;
			this.key = key;
			this.expiry = expiry;
		}
	}
}
