package com.peltadex.android.horizoncalllibrary.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import com.peltadex.android.horizoncalllibrary.layout.TransferUserActivity;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceAddUserActivity;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceUsersActivity;
import org.robolectric.shadows.ShadowDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.ExpandableListView;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.ActionType;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.DeviceActivationTask;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.asynctask.RegisterTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.dialogs.CreditTransferDialog;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.layout.ContactsFragmentTest;
import com.peltadex.android.horizoncalllibrary.layout.CreateGroupActivity;
import com.peltadex.android.horizoncalllibrary.layout.LeanBrowserFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.NewRegisterActivity;
import com.peltadex.android.horizoncalllibrary.layout.RealTabHost;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsPrivacyActivity;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.message2.GroupRequestType;
import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;
import com.peltadex.android.horizoncalllibrary.node.RouteRequest;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.Speex;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;
import com.peltadex.android.horizoncalllibrary.upload.DataMessageUploader;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Two installs of the app against the stand-in, one after the other in this JVM (each keeps its
 * own "UserSettings", as two phones would): each registers and activates through the registration
 * screens' tasks and its RegistrationTask opens its push channel at the node; A's message reaches
 * B through B's push channel, and A's call rings B; with the fifth tab set to LeanBrowserFragment,
 * pages come through its proxy port, MacsClient and the node. The app finds the stand-in through its
 * resources (activation_host/port, default_ip_address, server_domain_suffix).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(instrumentedPackages = "com.peltadex.android.horizoncalllibrary.support.Speex", shadows = {StandInTest.NoSpeexLibrary.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public class StandInTest {

	/** This host has no native speex library, whose strings the provisioning tasks send (the stand-in ignores them). */
	@Implements(Speex.class)
	public static class NoSpeexLibrary {
		@Implementation
		protected String getData() {
			return "";
		}

		@Implementation
		protected String getInfo() {
			return "";
		}

		/** Each encoded frame takes a byte; a player counts what it is handed to decode. */
		static int decoding;

		@Implementation
		protected int chunkCharPtr() {
			return 1;
		}

		@Implementation
		protected int setDecodeBuffer(byte[] frames, int length) {
			return decoding += length;
		}
	}

	/** The start screen with the fifth tab's resource, Preference_Fifth_Tab_Class_Name, naming LeanBrowserFragment. */
	public static class LeanBrowserTabActivity extends MainActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public CharSequence getText(int id) {
						return id == StringResourceIds.Preference_Fifth_Tab_Class_Name ? LeanBrowserFragment.class.getName() : super.getText(id);
					}
				};
				// the constructor takes the system class loader, which can't load the framework's drawables
				ReflectionHelpers.setField(resources, "mClassLoader", base.getClassLoader());
			}
			return resources;
		}
	}

	/** The folder of the pages the stand-in serves to the browser, and its sticker store's (none: an empty store). */
	private File pages;
	File stickers;

	StandIn standIn;

	@Before
	public void start() throws Exception {
		// the chat database's helper is a singleton over the previous test's application (a chat
		// turned secure there stays secure): each test starts from a fresh one
		ReflectionHelpers.setStaticField(ChatDatabaseHelper.class, "instance", null);
		Properties ports = new Properties();
		ports.setProperty("standin.node", "0");
		ports.setProperty("standin.relay", "0");
		ports.setProperty("standin.web", "0");
		pages = Files.createTempDirectory("pages").toFile();
		ports.setProperty("standin.pages", pages.getPath());
		stickers = Files.createTempDirectory("stickers").toFile();
		ports.setProperty("standin.stickers", stickers.getPath());
		// new accounts get no credit: A, who calls, is given some
		ports.setProperty("standin.credit", "447700900001:10");
		standIn = StandIn.start(ports);
		HttpsURLConnection.setDefaultSSLSocketFactory(standIn.clientTls().getSocketFactory());
	}

	@After
	public void stop() throws Exception {
		// the loop ends before the next test resets the chat database, or it opens this test's database again
		stopRegistration();
		// the app's tasks still running (an upload's end) post to the main looper; one that came
		// after this test's end ran in the next test's start, before its application was there
		await("the app's tasks' end", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		standIn.stop();
		for (File page : pages.listFiles()) {
			page.delete();
		}
		pages.delete();
	}

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0);
	}

	/** Waits for the app's background work, running what it posts to the main thread meanwhile. */
	static void await(String what, Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
		}
	}

	/**
	 * A fresh install: the launcher's start, then the registration screens' tasks: the number, then
	 * the code the stand-in "sent".
	 */
	Map<String, ?> install(String number) throws Exception {
		stopRegistration();
		settings().edit().clear().commit();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		long phone = Long.parseLong("44" + number);
		new RegisterTask(main, "", "44", number).executeSafely(new String[0]);
		await("the code", () -> standIn.codeFor(phone) != null);
		new DeviceActivationTask(main, standIn.codeFor(phone), "44", number).executeSafely(new String[0]);
		await("activation", () -> settings().getBoolean("AlreadyConfigured", false));
		assertEquals(phone, settings().getLong("UserExt", 0));
		// The RegistrationTask started with the app found it not configured and turned itself
		// off; the next start of the app runs CallManager, which registers at the node. The
		// reconnect that the activation asked of the old task is not left to the new process's.
		CallManager.registrationThread.stop();
		CallManager.registrationThread = null;
		ReflectionHelpers.setStaticField(RegistrationTask.class, "reconnectRequested", false);
		Robolectric.buildService(CallManager.class).create().startCommand(0, 1);
		await("registration at the node", () -> settings().getBoolean("RegisterRefreshCompleted", false));
		return new HashMap<String, Object>(settings().getAll());
	}

	/** The texts of the conversation with a number, the latest first. */
	static List<String> messagesAt(String number) {
		List<String> texts = new ArrayList<String>();
		Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT Message FROM Messages, Groups WHERE Messages.GroupID=Groups._id"
				+ " AND Groups.Number=? ORDER BY Messages._id DESC", new String[] {number});
		while (c.moveToNext()) {
			texts.add(c.getString(0));
		}
		c.close();
		return texts;
	}

	/**
	 * Ends the registered RegistrationTask (its loop sees stop() within 100 ms), as the install's
	 * process would end. A reconnect asked of it and not yet taken ends with that process too: the
	 * next task would take it at once and register again with the settings then in use.
	 */
	static void stopRegistration() throws Exception {
		RegistrationTask task = CallManager.registrationThread;
		if (task != null) {
			task.stop();
			await("the registration loop's end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		}
		ReflectionHelpers.setStaticField(RegistrationTask.class, "reconnectRequested", false);
	}

	/**
	 * The calls' end, seen through as their installs' processes would: CallTask's end schedules its
	 * end-of-call refresh (EndCallRunner) 10 s later, which clears RegisterRefreshCompleted and
	 * starts a registration task when none runs. The test's task still runs when it comes; left to
	 * a later test, it started a task there beside that test's own, with that test's settings.
	 */
	static void awaitEndOfCalls(CallTask... calls) throws Exception {
		await("the calls' end", () -> Arrays.stream(calls).allMatch(call -> call.getStatus() == AsyncTask.Status.FINISHED));
		long refresh = System.currentTimeMillis() + 11000;
		await("the end-of-call refresh", () -> System.currentTimeMillis() > refresh && Thread.getAllStackTraces().values().stream()
				.flatMap(Arrays::stream).noneMatch(frame -> frame.getClassName().endsWith(".EndCallRunner")));
	}

	static void use(Map<String, ?> install) {
		SharedPreferences.Editor editor = settings().edit().clear();
		for (Map.Entry<String, ?> entry : install.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
			else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
			else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
			else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
			else editor.putString(entry.getKey(), String.valueOf(value));
		}
		editor.commit();
	}

	@Test
	public void messageAndCallPassBetweenTwoInstalls() throws Exception {
		Map<String, ?> b = install("7700900002");
		Map<String, ?> a = install("7700900001");

		// A sends B a text as MessagesActivity does; B is not connected, so the node keeps it
		MessageRecord text = new DbMessage("447700900002", 1, "hello B", MessageType.Text.getCode(), CallUtils.formatUtcTimestamp(Calendar.getInstance()),
				5, true, "", "", IdGenerator.nextId(), 0L, false, null, 0);
		long conversation = Session.saveMessageToContact(text, false);
		new DataMessageUploader(MainActivity.getInstance(), conversation, text.getNumber(), "hello B", MessageType.Text.getCode(), "", "",
				text.getMessageId(), false, 0).executeOnPool();

		// B starts again: its RegistrationTask registers and takes the message off its push channel
		stopRegistration();
		use(b);
		CallManager.startRegistrationThread();
		// the conversation's row is made before the message is stored in it
		await("the message at B", () -> !messagesAt("00447700900001").isEmpty());
		assertEquals("hello B", messagesAt("00447700900001").get(0));
		// no second, empty conversation under the bare user ext; the notification names A by it
		assertEquals(-1, Session.getChatIdByGroupNumber("447700900001"));
		NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		await("B's notification", () -> !shadowOf(notes).getAllNotifications().isEmpty());
		assertEquals("447700900001: hello B", String.valueOf(shadowOf(notes).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// B's answer to the text asked for a receipt: A's chat marks the text delivered once A is back
		long chat = Session.getGroupNumberFromMessageId(text.getMessageId());
		assertTrue(Session.isLastMessageAwaitingAck(chat));
		stopRegistration();
		use(a);
		CallManager.startRegistrationThread();
		await("the receipt at A", () -> !Session.isLastMessageAwaitingAck(chat));
		// and B is back for A's call
		stopRegistration();
		use(b);
		settings().edit().putBoolean("RegisterRefreshCompleted", false).commit();
		CallManager.startRegistrationThread();
		await("B at the node", () -> settings().getBoolean("RegisterRefreshCompleted", false));
		// the chat shows the node's header id as the time it was sent
		Date sent = new Date(0);
		MessagesActivity.formatTimestamp(Session.getGreatestHeaderId(), sent);
		assertTrue(Math.abs(System.currentTimeMillis() - sent.getTime()) < 120000);

		// A calls B: the node rings B through B's open push channel
		use(a);
		assertEquals(ResponseStatus.OK, new RouteRequest(447700900002L, false, new LinkedBlockingQueue<Integer>(), false, "-1", ActionType.Call,
				false, "").send());
		AtomicReference<Intent> ringing = new AtomicReference<Intent>();
		await("B's ringing screen", () -> {
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(RingingActivity.class.getName())) {
					ringing.set(next);
				}
			}
			return ringing.get() != null;
		});
		assertEquals("00447700900001", ringing.get().getStringExtra("PhoneNumber"));
	}

	@Test
	public void creditTransferMovesCredit() throws Exception {
		Map<String, ?> b = install("7700900002");
		install("7700900001");
		// A (given 10) transfers 2.50 to B through the transfer dialog
		// (a dialog an earlier test left open would hold MessageDialog's one-at-a-time flag)
		ReflectionHelpers.setStaticField(MessageDialog.class, "shown", false);
		new CreditTransferDialog(Robolectric.buildActivity(Activity.class).setup().get(), "", "", "447700900002").show();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(ViewIds.editTextValue)).setText("2.50");
		dialog.findViewById(ViewIds.buttonConfirm).performClick();
		await("A's credit after the transfer", () -> CallSignaling.userAccount.getBalance() < 10);
		assertEquals(7.5f, CallSignaling.userAccount.getBalance(), 0.001f);
		// B's next registration brings B's account record
		stopRegistration();
		use(b);
		CallManager.startRegistrationThread();
		await("B's credit", () -> Math.abs(CallSignaling.userAccount.getBalance() - 2.5f) < 0.001f);
	}

	@Test
	public void groupOfAIsBsGroupUntilARemovesB() throws Exception {
		Map<String, ?> b = install("7700900002");
		Map<String, ?> a = install("7700900001");
		// A creates a group with B, as CreateGroupActivity.createGroup sends it
		GroupAdminNodeRequest create = new GroupAdminNodeRequest(GroupRequestType.CreateGroup, "Friends", Arrays.asList(447700900002L));
		assertEquals(ResponseStatus.OK, create.send());
		long group = Long.parseLong(create.getPrimaryAddress().substring(2));
		// its address has the form the chat takes for a group's
		assertTrue(DbMessageWithTtl.isHiddenNumber(create.getPrimaryAddress()));
		assertEquals(Integer.valueOf(4), create.getTimingMode().get(447700900002L));
		// B's group check (GroupMembershipsCheckerTask) lists it; B, a member only, can't add to it
		use(b);
		GroupAdminNodeRequest groups = new GroupAdminNodeRequest(GroupRequestType.GetGroups);
		groups.send();
		assertEquals("Friends", groups.getGroupMemberships().get(group));
		assertEquals(ResponseStatus.NotFound, new GroupAdminNodeRequest(GroupRequestType.AddMember, String.valueOf(group), Arrays.asList(447700900003L)).send());
		GroupAdminNodeRequest details = new GroupAdminNodeRequest(GroupRequestType.GetGroupDetails, String.valueOf(group));
		details.send();
		assertEquals("{447700900001=7, 447700900002=4}", details.getTimingMode().toString());
		// A removes B: B's check no longer lists it
		use(a);
		assertEquals(ResponseStatus.OK, new GroupAdminNodeRequest(GroupRequestType.RemoveGroupMembers, String.valueOf(group), Arrays.asList(447700900002L)).send());
		use(b);
		groups = new GroupAdminNodeRequest(GroupRequestType.GetGroups);
		groups.send();
		assertTrue(groups.getGroupMemberships().isEmpty());
	}

	@Test
	public void chargesSmsPerSegment() throws Exception {
		install("7700900004");
		// a new account has no credit, until the stand-in is given some for it
		assertEquals(ResponseStatus.NoCredit, ClientRouting.checkCredit(447700900009L, "hi"));
		standIn.credit(447700900004L, 1);
		StringBuilder text = new StringBuilder();
		while (text.length() < 200) {
			text.append("two parts ");
		}
		assertEquals(ResponseStatus.OK, ClientRouting.checkCredit(447700900009L, text.toString()));
		assertEquals(0.9f, CallSignaling.userAccount.getBalance(), 0.001f);
	}

	@Test
	public void accountTogglesVoicemailAndLinksSim() throws Exception {
		install("7700900005");
		// the voicemail toggle's request: the answer's account record turns the box on
		assertFalse(settings().getBoolean("VoicemailBoxFeatureEnabled", false));
		new SimpleGroupAdminRequest(RequestType.ToggleVoicemailBoxEnabled).send();
		assertTrue(settings().getBoolean("VoicemailBoxFeatureEnabled", false));
		// the SIM link: requested, then activated with the code "sent" to the SIM (a wrong code first)
		new SimpleGroupAdminRequest(RequestType.RequestSimLink, "+44 7700 900099").send();
		assertEquals("1", settings().getString("SimLinkingState", ""));
		new SimpleGroupAdminRequest(RequestType.ActivateSimLink, "000").send();
		assertEquals("1", settings().getString("SimLinkingState", ""));
		new SimpleGroupAdminRequest(RequestType.ActivateSimLink, standIn.accounts.get(447700900005L).simCode).send();
		assertEquals("2", settings().getString("SimLinkingState", ""));
	}

	@Test
	public void appsOwnScreensRegisterUpToTheTabs() throws Exception {
		settings().edit().clear().putBoolean("HasSeenWelcomeScreen", true).commit();
		ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class, shadowOf(launch.get()).getNextStartedActivity()).setup().get();
		// registration covers the start screen
		launch.pause().stop();
		activity.findViewById(ViewIds.buttonRegister).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View page = activity.getSupportFragmentManager().findFragmentByTag("RegisterOneFragmentTag").getView();
		((EditText) page.findViewById(ViewIds.editTextNumber)).setText("7700900003");
		((ToggleButton) page.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
		page.findViewById(ViewIds.buttonNext).performClick();
		long phone = Long.parseLong(((TextView) page.findViewById(ViewIds.textViewCountryCode)).getText() + "7700900003");
		await("the code page", () -> activity.getSupportFragmentManager().findFragmentByTag("RegisterTwoFragmentTag") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("RegisterTwoFragmentTag").getView() != null);
		View codePage = activity.getSupportFragmentManager().findFragmentByTag("RegisterTwoFragmentTag").getView();
		await("the code", () -> standIn.codeFor(phone) != null);
		((EditText) codePage.findViewById(ViewIds.editTextCode)).setText(standIn.codeFor(phone));
		codePage.findViewById(ViewIds.buttonNext).performClick();
		await("activation", () -> settings().getBoolean("AlreadyConfigured", false));
		// the profile page closes registration, uncovering the start screen, which shows the tabs
		await("the profile page", () -> activity.getSupportFragmentManager().findFragmentByTag("RegisterThreeFragmentTag") != null
				&& activity.getSupportFragmentManager().findFragmentByTag("RegisterThreeFragmentTag").getView() != null);
		View profilePage = activity.getSupportFragmentManager().findFragmentByTag("RegisterThreeFragmentTag").getView();
		((EditText) profilePage.findViewById(ViewIds.editTextFriendlyName)).setText("Tester");
		((ToggleButton) profilePage.findViewById(ViewIds.toggleButtonAgree)).setChecked(true);
		profilePage.findViewById(ViewIds.buttonEnterApp).performClick();
		assertTrue(activity.isFinishing());
		launch.restart().start().resume();
		assertTrue(launch.get().findViewById(android.R.id.tabhost) != null);
		assertTrue(MainActivity.tabHost.getTabWidget().getTabCount() > 0);
		assertEquals(phone, settings().getLong("UserExt", 0));
		// the start screen turns the registration loop back on: it registers at the node
		await("registration at the node", () -> settings().getBoolean("RegisterRefreshCompleted", false));
		// the next test's installs start with no registration task
		stopRegistration();
		CallManager.registrationThread = null;
	}

	/**
	 * The wallet step's Continue (with the bundle of Create wallet: a made-up number) registers the
	 * number, and RegisterWalletRunnable activates it with the number as the code: refused, unless the
	 * stand-in runs with standin.walletActivation.
	 */
	@Test
	public void walletStepActivatesWithItsNumberOnlyWithTheSetting() throws Exception {
		settings().edit().clear().putBoolean("HasSeenWelcomeScreen", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		NewRegisterActivity activity = Robolectric.buildActivity(NewRegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		android.os.Bundle wallet = new android.os.Bundle();
		wallet.putString("Create_wallet_password", "secret");
		wallet.putString("fake_country_code", "2");
		wallet.putString("fake_phone_number", "6121511294262");
		activity.showRegisterFourWithArgs(wallet, true);
		shadowOf(Looper.getMainLooper()).idle();
		View next = activity.getSupportFragmentManager().findFragmentByTag("RegisterThreeFragmentTag").getView().findViewById(ViewIds.buttonContinue);
		ReflectionHelpers.setStaticField(MessageDialog.class, "shown", false);
		next.performClick();
		await("the refusal", () -> ShadowDialog.getShownDialogs().stream().map(dialog -> dialog.findViewById(ViewIds.textViewMessage))
				.anyMatch(text -> text != null && "Wrong activation code".equals(((TextView) text).getText().toString())));
		assertFalse(settings().getBoolean("AlreadyConfigured", false));
		standIn.walletActivation = true;
		next.performClick();
		await("activation", () -> settings().getBoolean("AlreadyConfigured", false));
		assertTrue(standIn.accounts.containsKey(26121511294262L));
	}

	/** The install's app runs: its registration task opens its push channel at the node. */
	private void openPushChannel(Map<String, ?> install, long number) throws Exception {
		use(install);
		StandIn.Account account = standIn.accounts.get(number);
		Object oldChannel = account.push;
		CallManager.startRegistrationThread();
		await("the push channel of +" + number, () -> account.push != null && account.push != oldChannel);
	}

	/** The first screen of the class started from now on (the others started meanwhile are passed over). */
	private static Intent started(Class<?> screen) throws Exception {
		AtomicReference<Intent> found = new AtomicReference<Intent>();
		await(screen.getSimpleName(), () -> {
			for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (found.get() == null && next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
					found.set(next);
				}
			}
			return found.get() != null;
		});
		return found.get();
	}

	/**
	 * A (the settings in use) dials B on its Recents tab, B's ringing screen accepts, and B's voice
	 * starts: one JVM holds one app's call state, so B's call screen's voice is played here, a UDP
	 * socket at the relay that speaks first as B's call screen does. Returns A's call screen; the
	 * socket (B's voice) is in voiceOfB until closed.
	 */
	private CallActivity callB(Map<String, ?> a) throws Exception {
		// as B's call screen, which an earlier B's accept here did not start, leaves it for the next call
		CallActivity.isOutgoingCall = true;
		use(a);
		settings().edit().putBoolean("HasSeenWelcomeScreen", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		View dialpad = main.getFragmentManager().findFragmentByTag("RecentsFragmentTag").getView();
		int[] keys = {ViewIds.button0, ViewIds.button1, ViewIds.button2, ViewIds.button3, ViewIds.button4, ViewIds.button5, ViewIds.button6,
				ViewIds.button7, ViewIds.button8, ViewIds.button9};
		for (char digit : "07700900002".toCharArray()) {
			dialpad.findViewById(keys[digit - '0']).performClick();
		}
		dialpad.findViewById(ViewIds.tabDialpadCall).performClick();
		CallActivity call = Robolectric.buildActivity(CallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		Intent ringing = started(RingingActivity.class);
		relayOfB = new InetSocketAddress(InetAddress.getLoopbackAddress(), CallSignaling.callState.getUdpPort());
		Robolectric.buildActivity(RingingActivity.class, ringing).setup().get().findViewById(R.id.buttonAccept).performClick();
		voiceOfB = voiceAtTheRelay((byte) 1);
		return call;
	}

	/** A call screen's voice at the call's relay port: its init in the role (0 caller, 1 callee), then a datagram each 20 ms until closed. */
	private DatagramSocket voiceAtTheRelay(byte role) throws IOException {
		DatagramSocket voice = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		voice.send(new DatagramPacket(new byte[] {0, role}, 2, relayOfB));
		new Thread(() -> {
			try {
				while (!voice.isClosed()) {
					voice.send(new DatagramPacket(new byte[40], 40, relayOfB));
					Thread.sleep(20);
				}
			} catch (Exception closed) {
				// the call is over
			}
		}).start();
		voice.setSoTimeout(10000);
		return voice;
	}

	private DatagramSocket voiceOfB;
	private InetSocketAddress relayOfB;

	/** B hears a datagram after those that came before. */
	private void heardByB() throws IOException {
		DatagramPacket heard = new DatagramPacket(new byte[2048], 2048);
		voiceOfB.setSoTimeout(1);
		try {
			while (true) {
				voiceOfB.receive(heard);
			}
		} catch (SocketTimeoutException drained) {
			voiceOfB.setSoTimeout(10000);
		}
		voiceOfB.receive(heard);
	}

	/** A call screen's command 255 (its hang-up, or its bye ack to one) from the voice at the relay. */
	private void hangUpFrom(DatagramSocket voice) throws IOException {
		byte[] command = new byte[229];
		command[0] = -1;
		voice.send(new DatagramPacket(command, command.length, relayOfB));
	}

	/** Waits for the hang-up the voice hears: returns the charge it carries. */
	private static float hangUpHeardBy(DatagramSocket voice) throws IOException {
		DatagramPacket heard = new DatagramPacket(new byte[2048], 2048);
		do {
			voice.receive(heard);
		} while (heard.getLength() != 229 || heard.getData()[0] != -1);
		return ByteBuffer.wrap(heard.getData(), 17, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat();
	}

	/** In A's call with B (callB), the network goes and comes back: A's call rejoins the relay from a new line, where B hears it. */
	@Test
	public void aNetworkChangeInACallRejoinsTheRelay() throws Exception {
		Map<String, ?> b = install("7700900002");
		Map<String, ?> a = install("7700900001");
		stopRegistration();
		openPushChannel(b, 447700900002L);
		callB(a);
		CallTask task = CallActivity.callTask;
		try (DatagramSocket voice = voiceOfB) {
			voice.receive(new DatagramPacket(new byte[2048], 2048));
			VoiceRelay.Call call = standIn.relay.callOf(447700900001L);
			SocketAddress lineOfA = call.legs.values().stream().filter(leg -> leg.account == 447700900001L).findFirst().get().address;
			// (B's accept in this JVM marked the app free: A's own process is in its call)
			Session.setAvailable(false);
			ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = connectivity.getActiveNetworkInfo();
			shadowOf(connectivity).setActiveNetworkInfo(null);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(connectivity).setActiveNetworkInfo(network);
			UserSettingsStore.setInt(SettingKey.RejoinPause, 10);
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			long received = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idle();
			// the broadcast leaves the main thread at once: the rejoin is asked for after the pause
			assertTrue(System.currentTimeMillis() - received < 10000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			await("A's new line", () -> call.legs.values().stream().anyMatch(leg -> leg.account == 447700900001L && !leg.address.equals(lineOfA)));
			// A's old line is closed: B hears A on the new one
			heardByB();
			assertEquals(2, task.getCallStage());
			// B hangs up: A's call screen answers it
			hangUpFrom(voice);
			hangUpHeardBy(voice);
		}
		awaitEndOfCalls(task);
	}

	/**
	 * A calls B (callB). The call runs until A hangs up, A is charged at the node's rate, and A's
	 * Recents lists B.
	 */
	@Test
	public void callFromTheDialpadRunsUntilHangUpIsChargedAndListed() throws Exception {
		Map<String, ?> b = install("7700900002");
		Map<String, ?> a = install("7700900001");
		stopRegistration();
		openPushChannel(b, 447700900002L);
		double balance = standIn.accounts.get(447700900001L).balance;
		CallActivity call = callB(a);
		CallTask task = CallActivity.callTask;

		float charged;
		try (DatagramSocket voice = voiceOfB) {
			voice.receive(new DatagramPacket(new byte[2048], 2048));
			// some seconds into the call A still talks and hears B
			Thread.sleep(4000);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, task.getCallStage());
			assertTrue(task.getEngine().getBytesReceived() > 0);

			call.findViewById(R.id.buttonExitCall).performClick();
			// the relay passes A's hang-up to B with the talk time and the charge
			charged = hangUpHeardBy(voice);
			// B's call screen answers the hang-up with its bye ack
			hangUpFrom(voice);
			assertTrue(charged > 0);
			assertEquals(balance - charged, standIn.accounts.get(447700900001L).balance, 0.001);
		}
		await("the call's end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
		// A's call screen shows the units the relay charged (a second's either way)
		assertEquals(charged, Float.parseFloat(CallActivity.unitsTextView.getText().toString().split(" ")[0].replace(',', '.')), 0.011);

		// A's Recents lists the call to B
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ExpandableListView recents = main.getFragmentManager().findFragmentByTag("RecentsFragmentTag").getView().findViewById(ViewIds.expandableListViewRecents);
		// (the two apps share this JVM's database: B's rows are there too, and B answered: no missed call)
		boolean listed = false;
		for (int group = 0; group < recents.getExpandableListAdapter().getGroupCount(); group++) {
			Cursor row = (Cursor) recents.getExpandableListAdapter().getGroup(group);
			listed |= row.getString(1).equals(CallStatus.DIALLED.getText()) && row.getString(2).endsWith("7700900002") && row.getInt(5) > 0;
			assertNotEquals(CallStatus.MISSED.getText(), row.getString(1));
		}
		assertTrue(listed);
		awaitEndOfCalls(task);
	}

	/** With B's app at the node, A (the settings in use, on the tabs) makes A's call screen ring B; B's ringing screen names A and turns the call down. */
	private void ringB(Runnable fromA) throws Exception {
		CallActivity.isOutgoingCall = true;
		fromA.run();
		Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup();
		CallTask call = CallActivity.callTask;
		Intent ringing = started(RingingActivity.class);
		assertEquals("00447700900001", ringing.getStringExtra("PhoneNumber"));
		// B turns it down: A's call ends
		Robolectric.buildActivity(RingingActivity.class, ringing).setup().get().findViewById(R.id.buttonReject).performClick();
		awaitEndOfCalls(call);
	}

	private MainActivity tabsOf(Map<String, ?> a, Map<String, ?> b, long numberOfB) throws Exception {
		stopRegistration();
		openPushChannel(b, numberOfB);
		use(a);
		settings().edit().putBoolean("HasSeenWelcomeScreen", true).commit();
		return Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	@Test
	public void aRecentsRowRingsItsNumber() throws Exception {
		Map<String, ?> b = install("7700900002");
		Map<String, ?> a = install("7700900001");
		Session.saveRecentCall(new CallRecord(CallStatus.DIALLED, "00447700900002", 60, 0, 0));
		MainActivity main = tabsOf(a, b, 447700900002L);
		ExpandableListView recents = main.getFragmentManager().findFragmentByTag("RecentsFragmentTag").getView().findViewById(ViewIds.expandableListViewRecents);
		ringB(() -> recents.getExpandableListAdapter().getGroupView(0, false, null, recents).findViewById(ViewIds.relativeLayoutRecentRow).performClick());
	}

	@Test
	public void aNumberWithSpacesTappedInAChatRings() throws Exception {
		Map<String, ?> b = install("7700900011");
		Map<String, ?> a = install("7700900001");
		tabsOf(a, b, 447700900011L);
		// (a chat with a number that has no account: the text is not delivered to C, whose notification count would stay for the next test)
		MainActivity.startAction("+447700900099", com.peltadex.android.horizoncalllibrary.support.ActionType.MESSAGE, null, null);
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, started(MessagesActivity.class)).setup().get();
		settings().edit().putInt("MaxUploadMessageBytes", 1 << 20).commit();
		((EditText) chat.findViewById(ViewIds.editTextMessage)).setText("my number is 07700 900011");
		chat.findViewById(ViewIds.linearLayoutSendButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = chat.findViewById(ViewIds.listViewMessages);
		TextView text = list.getChildAt(list.getChildCount() - 1).findViewById(ViewIds.textViewMessage);
		ringB(() -> ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text));
	}

	/** A's address book: Carol (id 7), C's mobile number. */
	public static class AddressBook extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String[] columns = projection != null ? projection : new String[] {"_id", "display_name", Phone.NUMBER, Phone.TYPE};
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				row[i] = columns[i].equals("_id") || columns[i].equals(Phone.CONTACT_ID) ? 7 : columns[i].equals(Phone.NUMBER) ? "+447700900003"
						: columns[i].equals(Phone.TYPE) ? Phone.TYPE_MOBILE : columns[i].startsWith("display_name") || columns[i].startsWith("sort_key") ? "Carol" : null;
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(row);
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** C's install (Carol, in A's AddressBook) and A's, for callBWithCarolInstalled and carolRuns. */
	private Map<String, ?> carol, installOfA;

	/** B, C and A install, and A calls B (callB): returns A's call screen. */
	private CallActivity callBWithCarolInstalled() throws Exception {
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		Map<String, ?> b = install("7700900002");
		carol = install("7700900003");
		installOfA = install("7700900001");
		stopRegistration();
		openPushChannel(b, 447700900002L);
		return callB(installOfA);
	}

	/**
	 * B's app is done with its push channel; C's app runs (one registration task at a time: two
	 * would each register the settings in use, A's, and close each other's); A's contact check
	 * found C among the app's users.
	 */
	private void carolRuns() throws Exception {
		stopRegistration();
		openPushChannel(carol, 447700900003L);
		use(installOfA);
		Session.addNumberToAppUsers("+447700900003");
	}

	/** In A's call with B (callB), A's Transfer picks Carol from A's contacts: C's app rings with B's call. */
	@Test
	public void transferFromTheCallScreenRingsThePickedContact() throws Exception {
		CallActivity call = callBWithCarolInstalled();
		CallTask callOfA = CallActivity.callTask;
		try (DatagramSocket voice = voiceOfB) {
			voice.receive(new DatagramPacket(new byte[2048], 2048));
			carolRuns();

			call.findViewById(R.id.buttonTransferCall).performClick();
			TransferUserActivity transfer = Robolectric.buildActivity(TransferUserActivity.class, started(TransferUserActivity.class)).setup().get();
			ListView contacts = transfer.findViewById(ViewIds.listViewContacts);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Carol", ((TextView) contacts.getChildAt(0).findViewById(ViewIds.textViewContactDisplayName)).getText().toString());
			contacts.getChildAt(0).findViewById(ViewIds.linearLayoutContact).performClick();

			Intent ring = started(RingingActivity.class);
			assertTrue(ring.getBooleanExtra("ExtraIsTransfer", false));
			assertEquals("00447700900002", ring.getStringExtra("PhoneNumber"));
			// C takes A's place: the caller's role
			assertEquals(0, ring.getByteExtra("ExtraCallRole", (byte) -1));
			// C answers: the call screen opens for the transferred call
			RingingActivity ringing = Robolectric.buildActivity(RingingActivity.class, ring).setup().get();
			ringing.findViewById(R.id.buttonAccept).performClick();
			Intent answered = shadowOf(ringing).getNextStartedActivity();
			assertEquals(CallActivity.class.getName(), answered.getComponent().getClassName());
			assertTrue(answered.getBooleanExtra("ExtraIsTransfer", false));
			// C's call screen (its voice played here, as B's) speaks in A's role: A's call ends, charged up to then
			double balanceOfA = standIn.accounts.get(447700900001L).balance;
			try (DatagramSocket voiceOfC = voiceAtTheRelay((byte) 0)) {
				await("A's call's end", () -> callOfA.getStatus() == AsyncTask.Status.FINISHED);
				assertTrue(call.isFinishing());
				double charged = balanceOfA - standIn.accounts.get(447700900001L).balance;
				assertTrue(charged > 0);
				// B and C talk on; C hangs up, which B hears, and A pays no more
				voiceOfC.receive(new DatagramPacket(new byte[2048], 2048));
				heardByB();
				hangUpFrom(voiceOfC);
				hangUpHeardBy(voice);
				assertEquals(balanceOfA - charged, standIn.accounts.get(447700900001L).balance, 0.001);
			}
		}
		awaitEndOfCalls(callOfA);
	}

	/** In A's call with B (callB), A adds Carol from the conference screens: C's app rings with the conference. */
	@Test
	public void conferenceAddRingsThePickedUser() throws Exception {
		CallActivity call = callBWithCarolInstalled();
		CallTask callOfA = CallActivity.callTask;
		try (DatagramSocket voice = voiceOfB) {
			carolRuns();
			call.findViewById(R.id.buttonClientJoinConference).performClick();
			ConferenceUsersActivity users = Robolectric.buildActivity(ConferenceUsersActivity.class, started(ConferenceUsersActivity.class)).setup().get();
			// (a dialog an earlier test left open would hold MessageDialog's one-at-a-time flag)
			ReflectionHelpers.setStaticField(MessageDialog.class, "shown", false);
			users.findViewById(R.id.buttonAddContactUser).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.buttonAddAppUser).performClick();
			ConferenceAddUserActivity add = Robolectric.buildActivity(ConferenceAddUserActivity.class, started(ConferenceAddUserActivity.class)).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			((ListView) add.findViewById(ViewIds.listViewContacts)).getChildAt(0).findViewById(ViewIds.linearLayoutContact).performClick();
			add.findViewById(ViewIds.buttonConfirm).performClick();

			Intent ring = started(ConferenceRingingActivity.class);
			assertEquals("00447700900001", ring.getStringExtra("ExtraInviterNumber"));
			assertTrue(standIn.node.admin.groups.containsKey(Long.parseLong(ring.getStringExtra("ExtraConferenceNumber"))));
			// C joins: the relay takes C's call at once and passes it B's voice
			// (B's accept above left isOutgoingCall false for a call screen of B's that is never opened)
			use(carol);
			CallActivity.isOutgoingCall = true;
			standIn.credit(447700900003L, 1);
			Robolectric.buildActivity(ConferenceRingingActivity.class, ring).setup().get().findViewById(R.id.buttonAccept).performClick();
			CallActivity screenOfC = Robolectric.buildActivity(CallActivity.class, started(CallActivity.class)).setup().get();
			CallTask joined = CallActivity.callTask;
			await("B's voice at C", () -> joined.getEngine().getBytesReceived() > 0);
			// C hangs up: C's call ends; A and B stay at the relay, and B hears no hang-up (C's end ends
			// A's call loop too in this JVM, where one call state serves both apps)
			screenOfC.findViewById(R.id.buttonExitCall).performClick();
			await("C's call's end", () -> joined.getStatus() == AsyncTask.Status.FINISHED);
			assertEquals(Set.of(447700900001L, 447700900002L), standIn.relay.callOf(447700900001L).legs.values().stream().map(leg -> leg.account).collect(Collectors.toSet()));
			DatagramPacket heard = new DatagramPacket(new byte[2048], 2048);
			voice.setSoTimeout(1000);
			try {
				for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
					voice.receive(heard);
					assertFalse(heard.getLength() == 229 && heard.getData()[0] == -1);
				}
			} catch (SocketTimeoutException quiet) {
				// nothing more from the relay
			}
			awaitEndOfCalls(callOfA, joined);
		}
	}

	/** A browser's GET through a proxy port: the whole answer, up to the proxy's close. */
	private static String get(int proxyPort, String url, String headers) throws IOException {
		try (Socket browser = new Socket("127.0.0.1", proxyPort)) {
			browser.setSoTimeout(30000);
			browser.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: " + url.split("/")[2] + "\r\n" + headers + "\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			return new String(browser.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void leanBrowserTabFetchesPagesThroughTheNode() throws Exception {
		Files.write(new File(pages, "index.html").toPath(), "<html><body>The stand-in's first page</body></html>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(pages, "two.html").toPath(), "<html><body>Page two</body></html>".getBytes(StandardCharsets.UTF_8));
		install("7700900004");
		settings().edit().putBoolean("HasSeenWelcomeScreen", true).commit();
		ActivityController<LeanBrowserTabActivity> launch = Robolectric.buildActivity(LeanBrowserTabActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getBrowserTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = launch.get().getFragmentManager().findFragmentById(android.R.id.tabcontent).getView();

		// the address typed is loaded
		String site = "http://127.0.0.1:" + standIn.webPort();
		EditText address = (EditText) tab.findViewById(ViewIds.url_input);
		address.setText("127.0.0.1:" + standIn.webPort() + "/two.html");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(site + "/two.html", shadowOf((android.webkit.WebView) tab.findViewById(ViewIds.webView)).getLastLoadedUrl());

		// the web view's proxy is the tab's MacsClient; with no credit the node refuses it, and the browser's connection closes unanswered
		assertEquals("", get(Integer.parseInt(System.getProperty("http.proxyPort")), site + "/", ""));
		standIn.credit(447700900004L, 1);
		// back on the tab, its new client is let through: a browser's request (long enough to go deflated), then two at once
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getRecentsTab()).performClick();
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getBrowserTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort"));
		String browserHeaders = "User-Agent: Mozilla/5.0 (Linux; Android 15; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0 Mobile Safari/537.36\r\n"
				+ "Accept: text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,*/*;q=0.8\r\nAccept-Encoding: gzip, deflate\r\n"
				+ "Accept-Language: en-GB,en-US;q=0.9,en;q=0.8\r\nX-Requested-With: com.peltadex.android.horizoncalllibrary\r\n";
		String first = get(proxyPort, site + "/", browserHeaders);
		assertTrue(first, first.startsWith("HTTP/1.1 200") && first.endsWith("The stand-in's first page</body></html>"));
		// each on its own peer of the client
		ExecutorService browser = Executors.newFixedThreadPool(2);
		Future<String> second = browser.submit(() -> get(proxyPort, site + "/two.html", ""));
		Future<String> missing = browser.submit(() -> get(proxyPort, site + "/three.html", ""));
		assertTrue(second.get(), second.get().startsWith("HTTP/1.1 200") && second.get().endsWith("Page two</body></html>"));
		assertTrue(missing.get(), missing.get().startsWith("HTTP/1.1 404"));
		browser.shutdown();

		// leaving the tab stops its client: the proxy port closes
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getRecentsTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		await("the proxy's end", () -> {
			try (Socket closed = new Socket("127.0.0.1", proxyPort)) {
				return false;
			} catch (ConnectException e) {
				return true;
			}
		});
		System.clearProperty("http.proxyHost");
		System.clearProperty("https.proxyHost");
	}

	@Test
	public void aScreenVisitIsPublishedToTheNode() throws Exception {
		install("7700900004");
		// the account's publishing interval (ms), shortened
		settings().edit().putInt("StatisticsPublishingInterval", 500).commit();
		// a visit to the privacy settings, recorded under their own code
		ActivityController<SettingsPrivacyActivity> privacy = Robolectric.buildActivity(SettingsPrivacyActivity.class).setup();
		Thread.sleep(50);
		privacy.pause();
		StandIn.Account account = standIn.accounts.get(447700900004L);
		await("the statistics at the node", () -> String.join("", account.statistics).contains("K4["));
	}

	@Test
	public void settingsTapsReachTheNodeWithTheNextRegistration() throws Exception {
		install("7700900004");
		RegistrationTask.takeActions();
		settings().edit().putBoolean("HasSeenWelcomeScreen", true).commit();
		// the app's next start: its service bound to the tabs, the registration not yet sent
		stopRegistration();
		CallManager.registrationThread = null;
		ServiceController<CallManager> service = Robolectric.buildService(CallManager.class).create();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), CallManager.class), service.get().onBind(null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getSettingsTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = main.getFragmentManager().findFragmentById(android.R.id.tabcontent).getView();
		// the account record turns the web client's row on
		assertEquals(View.VISIBLE, tab.findViewById(ViewIds.tableRowWebClient).getVisibility());
		tab.findViewById(ViewIds.tableRowRates).performClick();
		tab.findViewById(ViewIds.tableRowSettings).performClick();
		// the registration carries the taps' action codes
		service.startCommand(0, 1);
		StandIn.Account account = standIn.accounts.get(447700900004L);
		await("the taps' codes at the node", () -> account.actions.contains(4) && account.actions.contains(6));
	}

	/** The app starts again on its Contacts tab, whose row of the address book's second contact, Bob, opens his screen. */
	static ViewContactActivity bobsScreen() throws Exception {
		stopRegistration();
		MainActivity main = ContactsFragmentTest.contactsTab();
		ListView list = (ListView) main.findViewById(ViewIds.listViewContacts);
		list.getAdapter().getView(3, null, list).findViewById(ViewIds.linearLayoutContact).performClick();
		return Robolectric.buildActivity(ViewContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aContactIsInvitedFromItsScreen() throws Exception {
		install("7700900006");
		ViewContactActivity bob = bobsScreen();
		ListView numbers = (ListView) bob.findViewById(ViewIds.listViewNumbers);
		View number = numbers.getAdapter().getView(0, null, numbers);
		((CompoundButton) number.findViewById(ViewIds.checkBoxUseNumber)).setChecked(true);
		number.findViewById(ViewIds.buttonInviteToApp).performClick();

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(StringResourceIds.Text_SMSInvite),
				((TextView) ask.findViewById(ViewIds.textViewMessage)).getText().toString());
		ask.findViewById(ViewIds.buttonConfirm).performClick();
		await("the invite's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		assertEquals("An invitation was sent to +447700900202",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(ViewIds.textViewMessage)).getText().toString());
	}

	/** Ann and Bob, both in A's address book, install first; then A, whose app starts on its Contacts tab. */
	MainActivity annAndBobInstalledFirst() throws Exception {
		install("7700900201");
		install("7700900202");
		install("7700900008");
		stopRegistration();
		MainActivity main = ContactsFragmentTest.contactsTab();
		// the contacts' build uploads them: the node answers both numbers
		await("Ann and Bob flagged", () -> Session.isAppUser("447700900201") && Session.isAppUser("447700900202"));
		return main;
	}

	@Test
	public void registeredContactsAreFlaggedAsAppUsersOnceTheContactsAreUploaded() throws Exception {
		MainActivity main = annAndBobInstalledFirst();
		((ToggleButton) main.findViewById(ViewIds.toggleButtonAppFriend)).performClick();
		ListView list = (ListView) main.findViewById(ViewIds.listViewContacts);
		ContactsFragmentTest.waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("Bob Baker", ((TextView) list.getAdapter().getView(3, null, list).findViewById(ViewIds.textViewContactDisplayName)).getText().toString());
	}

	@Test
	public void theNewGroupScreenMakesAGroupOfTheTwoPickedWhoseChatRemovesOne() throws Exception {
		MainActivity main = annAndBobInstalledFirst();
		MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getConversationsTab()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(ViewIds.buttonAddGroup).performClick();
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = create.findViewById(ViewIds.listViewContacts);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			list.getAdapter().getView(i, null, list).findViewById(ViewIds.checkboxSelected).performClick();
			assertTrue(((CompoundButton) list.getAdapter().getView(i, null, list).findViewById(ViewIds.checkboxSelected)).isChecked());
		}
		// Next, then the group's name: the node makes the group; A opens its chat, whose members list shows the three at once
		create.findViewById(ViewIds.buttonNext).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.editTextValue)).setText("Friends");
		ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
		long group = standIn.node.admin.groups.keySet().iterator().next();
		MainActivity.startAction("00" + group, com.peltadex.android.horizoncalllibrary.support.ActionType.MESSAGE, null, null);
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView members = chat.findViewById(ViewIds.expandableListGroupMembers);
		assertEquals(3, members.getExpandableListAdapter().getGroupCount());
		// A taps Bob's row, then the remove button it opens: the list shows two; A's next text reaches Ann only
		for (int i = 0; i < members.getChildCount(); i++) {
			if (((TextView) members.getChildAt(i).findViewById(ViewIds.textViewPhoneNumber)).getText().toString().equals("+447700900202")) {
				members.performItemClick(members.getChildAt(i), i, 0);
				shadowOf(Looper.getMainLooper()).idle();
				members.getChildAt(i + 1).findViewById(ViewIds.buttonDelete).performClick();
				break;
			}
		}
		assertEquals(2, members.getExpandableListAdapter().getGroupCount());
		((EditText) chat.findViewById(ViewIds.editTextMessage)).setText("hello friends");
		chat.findViewById(ViewIds.linearLayoutSendButton).performClick();
		await("the text at the node", () -> texts(447700900201L) > 0);
		assertEquals(0, texts(447700900202L));
	}

	/** The texts the node keeps for the account. */
	private long texts(long account) {
		synchronized (standIn.accounts.get(account)) {
			return standIn.accounts.get(account).inbox.stream().filter(stored -> NodeServer.segment(NodeServer.decode(stored.envelope), MessageType.Text.getCode()) != null).count();
		}
	}
}
