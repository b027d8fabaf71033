// Local stand-in for the app's servers: the provisioning REST service (HTTPS, JSON).
package com.peltadex.android.horizoncalllibrary.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The pages under activation_host:activation_port that the registration tasks post to
 * (res/values/strings.xml): register keeps the account and "sends" a code, which is written to the
 * log (the stand-in's SMS); activate checks it; migrate and reregister sign in with number and PIN.
 * Each success gives the device a new terminal and answers the values the tasks store. The key is
 * made by keytool at start; its certificate is written next to it as standin.pem.
 */
final class Provisioning {

	private final StandIn standIn;
	private final HttpsServer server;
	private final KeyStore keyStore;

	Provisioning(StandIn standIn, int port) throws Exception {
		this.standIn = standIn;
		char[] password = Long.toHexString(standIn.random.nextLong()).toCharArray();
		keyStore = generateKey(password);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(StandIn.LOOPBACK, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.createContext("/topup/", new TopUp(standIn)::handle);
		server.createContext("/inviteuser", new Invites(standIn)::handle);
		server.start();
	}

	private static KeyStore generateKey(char[] password) throws Exception {
		File dir = Files.createTempDirectory("standin").toFile();
		File store = new File(dir, "standin.p12"), pem = new File(dir, "standin.pem");
		// deleted in the reverse order: the files, then their folder
		dir.deleteOnExit();
		store.deleteOnExit();
		pem.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "30",
				"-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
				"-keystore", store.getPath(), "-storepass", new String(password));
		run(keytool, "-exportcert", "-rfc", "-alias", "standin", "-keystore", store.getPath(), "-storepass", new String(password),
				"-file", pem.getPath());
		StandIn.log("provisioning certificate: " + pem);
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}

	private static void run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		byte[] output = process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
		}
	}

	SSLContext clientTls() {
		try {
			KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
			trusted.load(null, null);
			Certificate certificate = keyStore.getCertificate("standin");
			trusted.setCertificateEntry("standin", certificate);
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trust.init(trusted);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, trust.getTrustManagers(), null);
			return context;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	int port() {
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		JsonObject reply;
		int status = 200;
		try {
			JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
			JsonObject request = body.isJsonArray() ? body.getAsJsonArray().get(0).getAsJsonObject() : body.getAsJsonObject();
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/register")) {
				reply = register(request);
			} else if (path.equals("/activate")) {
				reply = activate(request);
			} else if (path.equals("/migrate")) {
				reply = signIn(number(request, "PhoneNumber"), number(request, "UserPin"));
			} else if (path.equals("/reregister")) {
				reply = signIn(number(request, "Cli"), number(request, "Pin"));
			} else {
				status = 404;
				reply = failure("Message", "No such page: " + path);
			}
		} catch (RuntimeException e) {
			status = 400;
			reply = failure("Message", "Bad request: " + e.getMessage());
		}
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static long number(JsonObject request, String name) {
		JsonElement value = request.get(name);
		try {
			return value == null ? 0 : Long.parseLong(value.getAsString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject failure(String field, String text) {
		JsonObject reply = new JsonObject();
		reply.addProperty("Result", "Failure");
		reply.addProperty(field, text);
		return reply;
	}

	/** RegisterTask: keeps (or finds) the account of the number and sends it a new code. */
	private JsonObject register(JsonObject request) {
		long phone = number(request, "PhoneNumber");
		if (phone <= 0) {
			return failure("Text", "Invalid phone number");
		}
		StandIn.Account account = standIn.account(phone);
		synchronized (account) {
			account.code = String.valueOf(standIn.randomDigits(6));
			StandIn.log("SMS to +" + phone + ": your activation code is " + account.code);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("Result", "Success");
		reply.addProperty("Text", "An activation code was sent to +" + phone);
		return reply;
	}

	/**
	 * DeviceActivationTask: the code sent to the number activates a new terminal of its account; with
	 * standin.walletActivation, so does the number itself, the code of the wallet step's activation.
	 */
	private JsonObject activate(JsonObject request) {
		StandIn.Account account = standIn.accounts.get(number(request, "PhoneNumber"));
		String code = request.has("RegistrationCode") ? request.get("RegistrationCode").getAsString().trim() : "";
		if (account == null) {
			return failure("Message", "This number is not registered");
		}
		synchronized (account) {
			if (account.code == null || !account.code.equals(code) && !(standIn.walletActivation && code.equals(String.valueOf(account.cli)))) {
				return failure("Message", "Wrong activation code");
			}
			account.code = null;
		}
		return activated(account);
	}

	/** AutoProvisionTask and RegisterTask2: number and PIN of an existing account. */
	private JsonObject signIn(long cli, long pin) {
		StandIn.Account account = standIn.accounts.get(cli);
		if (account == null || account.pin != pin) {
			return failure("Message", "Wrong number or PIN");
		}
		return activated(account);
	}

	private JsonObject activated(StandIn.Account account) {
		StandIn.Terminal terminal = standIn.newTerminal(account);
		JsonObject reply = new JsonObject();
		reply.addProperty("Result", "Success");
		reply.addProperty("Message", "");
		reply.addProperty("Cli", account.cli);
		reply.addProperty("Pin", account.pin);
		reply.addProperty("CreditBalance", (int) account.balance);
		reply.addProperty("TerminalId", terminal.id);
		reply.addProperty("BillingId", terminal.billingId);
		reply.addProperty("SecKey1", terminal.pin1);
		reply.addProperty("SecKey2", terminal.pin2);
		reply.addProperty("SecKey3", terminal.pin3);
		reply.addProperty("NodeId", standIn.nodeId);
		reply.addProperty("DeviceId", 0);
		reply.addProperty("CordX", "0");
		reply.addProperty("CordY", "0");
		reply.addProperty("GPC", false);
		reply.addProperty("NodeBasePort", standIn.nodePort());
		reply.addProperty("PhoneNumber", account.cli);
		StandIn.log("terminal " + terminal.id + " activated for +" + account.cli);
		return reply;
	}
}
