/*
 * Runs two installs against the StandIn node inside one Robolectric process. StandInTest.install
 * returns each install's state as a map, and StandInTest.use makes the process run as one of them.
 * Each test acts in A's chat with B and waits until the node holds a message for B with the
 * expected segment type. awaitAtB then ends A's registration loop, switches to B and restarts
 * registration so that B takes what the node kept, and the test reads B's rows. All waiting polls
 * while the main looper's clock moves, because uploads and the registration loop run on other
 * threads and post back to the main thread. Static state in MessagesActivity, CallManager and
 * MessageDialog is reset so one test's leftovers cannot reach the next.
 */
package com.peltadex.android.horizoncalllibrary.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RealTabHost;
import com.peltadex.android.horizoncalllibrary.layout.StickerStoreActivity;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The chat screen's jobs between two installs (A, then B) registered at the stand-in as StandInTest registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peltadex.android.horizoncalllibrary.support.Speex", shadows = {StandInTest.NoSpeexLibrary.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChatJobsTest {

	// Owns the StandIn node and the sticker folder; start and stop tie their life to each test.
	private final StandInTest installs = new StandInTest();
	// Each install's saved state. StandInTest.use takes one of these to switch which install the
	// process runs as.
	private Map<String, ?> a, b;

	@Before
	public void start() throws Exception {
		// a chat opened with the main thread's clock held shows before it reads its secure flag: none is left from an earlier test's chat
		ReflectionHelpers.setStaticField(MessagesActivity.class, "hasSecureSession", false);
		installs.start();
		// B is installed first and A last, and the tests act as A until awaitAtB switches to B.
		b = installs.install("7700900002");
		a = installs.install("7700900001");
	}

	@After
	public void stop() throws Exception {
		// the loop ends on this clock first: StandInTest.stop, which waits for it too, holds the clock
		endProcess();
		installs.stop();
		// as StandInTest's last test does: the next test's installs start with no registration task
		CallManager.registrationThread = null;
	}

	/** StandInTest.await, with the main thread's clock moving on meanwhile as on a phone. */
	private static void await(String what, Callable<Boolean> done) throws Exception {
		// Polls for up to 60 s of wall time. Each round moves the main looper 50 ms and sleeps 50
		// ms of real time so that other threads progress. The assertion fails the test once the
		// deadline passes while done is still false.
		for (long end = System.currentTimeMillis() + 60000; !done.call(); Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
		}
	}

	/** A's chat with B, opened from the tabs' contact action as MainActivity opens it. */
	private static MessagesActivity openChatWithB() {
		// Under Robolectric the started intent is only recorded; getNextStartedActivity takes it,
		// and buildActivity runs the chat from it.
		MainActivity.startAction("+447700900002", ActionType.MESSAGE, null, null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
		// Runs what setup posted to the main thread before the test acts on the chat.
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	/** Whether the node keeps a message for B, as B would read it, that holds a segment of this type. */
	private boolean nodeHoldsForB(byte type) {
		// The node keys accounts by number as a long: B's is 447700900002.
		StandIn.Account account = installs.standIn.accounts.get(447700900002L);
		// The node's threads use the same account object, so holding its lock keeps the inbox from
		// changing during the scan.
		synchronized (account) {
			// A clone is decoded so that the stored bytes are not passed to the decoder. Each
			// envelope is read as coming from A's number, as B would read it.
			return account.inbox.stream().anyMatch(stored -> new MessageEnvelope("447700900001", new PayloadDecoder().decode(stored.envelope.clone()), false)
					.hasSegment(type));
		}
	}

	/** The install's process ends (StandInTest.stopRegistration, on this clock). */
	private static void endProcess() throws Exception {
		// Requires a registration task to be running. stop only asks the loop to end, and the wait
		// for FINISHED ensures no loop of this install is still running when the next one starts.
		RegistrationTask task = CallManager.registrationThread;
		task.stop();
		await("the registration loop's end", () -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** B starts again and takes what the node kept for it; waits until B's chat with A holds a row that the test accepts. */
	private void awaitAtB(String what, java.util.function.Predicate<String> row) throws Exception {
		// A's process ends
		endProcess();
		// The new loop runs as B and collects B's inbox from the node.
		StandInTest.use(b);
		CallManager.startRegistrationThread();
		// Rows with a null text are skipped before the predicate sees them; rows are read from B's
		// chat under A's number.
		await(what, () -> StandInTest.messagesAt("00447700900001").stream().anyMatch(text -> text != null && row.test(text)));
	}

	/** Types the text into the chat's box and taps send; waits until the upload has ended. */
	private static void send(MessagesActivity chat, String text) throws Exception {
		((EditText) chat.findViewById(ViewIds.editTextMessage)).setText(text);
		// The click starts the upload. status returns 0 for an uploaded row and -1 while no row
		// with the text exists yet.
		chat.findViewById(ViewIds.linearLayoutSendButton).performClick();
		await("the upload of " + text, () -> status(text) == 0);
	}

	/** Status of the message with this text in A's chat with B (-1: none). */
	private static long status(String text) {
		// Joins each message to its group and keeps the group whose Number is B's; the text is
		// passed as a bound argument, not pasted into the SQL.
		Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT Status FROM Messages, Groups WHERE Messages.GroupID=Groups._id"
				+ " AND Groups.Number='00447700900002' AND Message=?", new String[] {text});
		try {
			// Only the first matching row counts if the text appears more than once.
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	// Set by listed as a side effect. After a true result it holds the matching row's adapter
	// position, which callers pass to getView; after a false result it equals the row count.
	private static int position;

	/** Whether the open chat lists a row with this text (at position). */
	private static boolean listed(MessagesActivity chat, String text) {
		ListView list = chat.findViewById(ViewIds.listViewMessages);
		// Scans the adapter's cursor rows in order and stops at the first matching Message text.
		for (position = 0; position < list.getAdapter().getCount(); position++) {
			Cursor row = (Cursor) list.getAdapter().getItem(position);
			if (text.equals(row.getString(row.getColumnIndex("Message")))) {
				return true;
			}
		}
		return false;
	}

	/** The views of the dialog on top, as a user reads it. */
	private static List<TextView> dialogTexts(View view, List<TextView> found) {
		// Depth-first walk in child order, so entries come out in the order shown. Buttons are
		// TextViews too, so menu entries are collected.
		if (view instanceof TextView) {
			found.add((TextView) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			dialogTexts(((ViewGroup) view).getChildAt(i), found);
		}
		return found;
	}

	/** The media store's answer for the newest image: one screenshot file. */
	public static class ScreenshotStore extends ContentProvider {
		/**
		 * Must be set before a query arrives; query reads it on every call.
		 */
		static File shot;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {shot.getName(), shot.getPath()});
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aHeldRecordButtonSendsAVoiceMessageThatBPlays() throws Exception {
		MessagesActivity chat = openChatWithB();
		View record = chat.findViewById(ViewIds.buttonAttachmentVoicemail);
		// The press starts on the record button at event time 0.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// held past the long press and a second of speech, then released
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// A real sleep, because idleFor moves only the looper's clock and the recording runs on
		// its own thread.
		Thread.sleep(1000);
		// The release time 1600 is the 600 ms long press plus 1000 ms of speech.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 1600, MotionEvent.ACTION_UP, 1, 1, 0));
		await("the voice message at the node", () -> nodeHoldsForB(MessageType.VoiceMail.getCode()));
		// Any text is accepted because a voice row's text is not what is checked.
		awaitAtB("the voice message at B", text -> true);
		MainActivity.startAction("+447700900001", ActionType.MESSAGE, null, null);
		MessagesActivity chatAtB = Robolectric.buildActivity(MessagesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		ListView list = chatAtB.findViewById(ViewIds.listViewMessages);
		// Taps the play area of the first row at B. The test passes once the NoSpeexLibrary shadow
		// counts some decoding.
		list.getAdapter().getView(0, null, list).findViewById(ViewIds.linearLayoutPlayMessage).performClick();
		await("the voice message played", () -> StandInTest.NoSpeexLibrary.decoding > 0);
	}

	@Test
	public void aRecalledMessageLeavesTheOtherInstallAndATimedOneStaysItsTime() throws Exception {
		// a drawn animation (the timed row's countdown ring) leaves the clock alone, as on a phone
		ShadowChoreographer.setPaused(true);
		MessagesActivity chat = openChatWithB();
		send(chat, "recall me");
		// the timer menu's five-minute choice
		chat.findViewById(ViewIds.buttonTypeShowTimedMessageMenu).findViewById(ViewIds.buttonTimedMessage).performClick();
		chat.findViewById(ViewIds.buttonTimedMessage4).findViewById(ViewIds.buttonTimedMessage).performClick();
		send(chat, "gone in five minutes");

		// the row's menu: its recall entry (the second "Forward", after delete)
		ListView list = chat.findViewById(ViewIds.listViewMessages);
		// listed leaves the position of "recall me". A long click on that row's line opens its
		// menu dialog.
		list.getAdapter().getView(listed(chat, "recall me") ? position : -1, null, list).findViewById(ViewIds.linearLayoutLine).performLongClick();
		// This call moves position to the timed row; it comes after the long click, which already
		// used the earlier value.
		assertTrue(listed(chat, "gone in five minutes"));
		List<TextView> menu = dialogTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<TextView>());
		// reduce keeps the last TextView whose text is Strings.forwardText, which the comment
		// above names as the recall entry.
		menu.stream().filter(view -> view.getText().toString().equals(Strings.forwardText)).reduce((first, second) -> second).get().performClick();
		await("the recall at the node", () -> nodeHoldsForB(MessageType.RecallMessage.getCode()));
		// The timed message still has status 0 after the recall, so the recall touched only the
		// first message.
		assertEquals(0, status("gone in five minutes"));

		// B takes the messages in order: the recall removes B's copy of the first, the timed one stays
		ShadowChoreographer.setPaused(false);
		// The second wait covers the recall taking effect after the timed row has already
		// appeared.
		awaitAtB("the recall at B", text -> text.equals("gone in five minutes"));
		await("the recall at B", () -> !StandInTest.messagesAt("00447700900001").contains("recall me"));
		// B opens its chat with A: the timed message starts its minute then
		ShadowChoreographer.setPaused(true);
		MainActivity.startAction("+447700900001", ActionType.MESSAGE, null, null);
		MessagesActivity chatAtB = Robolectric.buildActivity(MessagesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		// The timed row is still listed when B opens the chat.
		assertTrue(listed(chatAtB, "gone in five minutes"));
	}

	@Test
	public void aSecureTextFromAIsShownDecryptedOnB() throws Exception {
		ShadowChoreographer.setPaused(true);
		MessagesActivity chat = openChatWithB();
		// the chat's secure button: the node names the chat's key, the key server gives it
		chat.findViewById(ViewIds.buttonTypeSecureConversation).performClick();
		// getSecureChatKey returns non-null once the key for B's chat has arrived.
		await("the chat's key", () -> Session.getSecureChatKey("00447700900002") != null);
		send(chat, "for B only");
		// No row in A's chat shows the key string itself.
		assertFalse(listed(chat, Session.getSecureChatKey("00447700900002")));
		// The node must hold an Encrypted segment for B, not the plain text.
		await("the secure text at the node", () -> nodeHoldsForB(MessageType.Encrypted.getCode()));
		ShadowChoreographer.setPaused(false);
		// B's row holds the decrypted text.
		awaitAtB("the secure text at B", text -> text.equals("for B only"));
	}

	@Test
	public void aStickerSetBoughtInTheStoreIsSentFromTheChatToTheOtherInstall() throws Exception {
		ShadowChoreographer.setPaused(false);
		// The static flag is set to false whatever an earlier test left in it.
		ReflectionHelpers.setStaticField(MessageDialog.class, "shown", false);
		// the store's folder: a free set and one of 2.00, two stickers each
		byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
		for (String set : new String[] {"cats01:0", "dogs01:2.00"}) {
			// The folder is the first six characters of each entry (cats01, dogs01). set.json gets
			// the first four as its name and the text after the colon as its price: "0" and
			// "2.00".
			File folder = new File(installs.stickers, set.substring(0, 6));
			assertTrue(folder.mkdir());
			Files.write(new File(folder, "set.json").toPath(), ("{\"setname\":\"" + set.substring(0, 4) + "\",\"price\":\"" + set.substring(7) + "\"}").getBytes());
			Files.write(new File(folder, "01a.png").toPath(), png);
			Files.write(new File(folder, "02a.png").toPath(), png);
		}
		MessagesActivity chat = openChatWithB();
		// the chat's sticker panel, its store button: the store lists the paid set too
		chat.findViewById(ViewIds.buttonShowStickersMenu).performClick();
		chat.findViewById(ViewIds.buttonStickerStore).performClick();
		StickerStoreActivity store = Robolectric.buildActivity(StickerStoreActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		ListView sets = store.findViewById(ViewIds.listViewStickerSets);
		// Three rows for two sets. The search below starts at index 1, so row 0 is never taken as
		// a set.
		await("the store's sets", () -> sets.getAdapter() != null && sets.getAdapter().getCount() == 3 && sets.getChildCount() == 3);
		View dogs = null;
		for (int i = 1; i < 3; i++) {
			if (((TextView) sets.getChildAt(i).findViewById(ViewIds.textViewSetName)).getText().toString().equals("dogs")) {
				dogs = sets.getChildAt(i);
			}
		}
		// its buy button asks first; the purchase is charged to A's credit and the set downloads
		dogs.findViewById(ViewIds.imageViewStatus).performClick();
		// Of the shown dialogs, the last one that has a confirm button is tapped.
		ShadowDialog.getShownDialogs().stream().map(dialog -> (View) dialog.findViewById(ViewIds.buttonConfirm)).filter(button -> button != null)
				.reduce((first, second) -> second).get().performClick();
		// The download counts as done once the set's second sticker is known to Session.
		await("the set's download", () -> Session.getStickerJson("dogs01", "02a") != null);
		assertEquals(1, Session.pendingTimestamps("dogs01"));
		// 8.0 is A's expected credit at the node after the 2.00 purchase.
		assertEquals(8.0, installs.standIn.accounts.get(447700900001L).balance, 0.001);
		// Closed so the chat's panel is used again.
		store.finish();

		// the panel lists the set's stickers; a tap sends one
		chat.findViewById(ViewIds.buttonShowStickersMenu).performClick();
		GridView grid = chat.findViewById(ViewIds.gridViewStickers);
		// Building and tapping the first cell sends that sticker.
		grid.getAdapter().getView(0, null, grid).performClick();
		await("the sticker at the node", () -> nodeHoldsForB(MessageType.Sticker.getCode()));
		// B's row shows Strings.defaultAltText rather than a name.
		awaitAtB("the sticker at B", text -> text.equals(Strings.defaultAltText));
		Cursor row = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT Type, Reference FROM Messages, Groups WHERE Messages.GroupID=Groups._id"
				+ " AND Groups.Number='00447700900001' AND Message=?", new String[] {Strings.defaultAltText});
		assertTrue(row.moveToFirst());
		assertEquals(MessageType.Sticker.getCode(), row.getInt(0));
		// Reference holds the path of B's copy of the sticker file, which is filled in only when
		// the row fetches it.
		File sticker = new File(row.getString(1));
		row.close();
		// B opens its chat with A: the row fetches the missing sticker from the store and shows it
		MainActivity.startAction("+447700900001", ActionType.MESSAGE, null, null);
		MessagesActivity chatAtB = Robolectric.buildActivity(MessagesActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
				.setup().get();
		ListView list = chatAtB.findViewById(ViewIds.listViewMessages);
		assertTrue(listed(chatAtB, Strings.defaultAltText));
		// Building the row's view starts the fetch; the wait below ends when the file reaches the
		// image's length.
		list.getAdapter().getView(position, null, list);
		await("the sticker's file at B", () -> sticker.length() == png.length);
		// The view is built again after the download so the drawable can be read from it.
		ImageButton picture = list.getAdapter().getView(position, null, list).findViewById(ViewIds.imageButtonPicture);
		await("the sticker drawn at B", () -> picture.getDrawable() != null);
		assertEquals(View.VISIBLE, picture.getVisibility());
	}

	@Test
	public void aScreenshotInAChatIsShownToTheOtherInstall() throws Exception {
		MessagesActivity chat = openChatWithB();
		// the system saves a screenshot and tells the media store's observers
		ScreenshotStore.shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Screenshot_20261214.png");
		assertTrue(ScreenshotStore.shot.createNewFile());
		// From here on, the media store queries made through the resolver reach ScreenshotStore.
		Robolectric.setupContentProvider(ScreenshotStore.class, MediaStore.AUTHORITY);
		// A change under the external images URI reaches the chat's observers, as the system's
		// notice does.
		chat.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
		await("the screenshot notice at the node", () -> nodeHoldsForB(MessageType.Screenshot.getCode()));
		// Only the end of B's row text is checked.
		awaitAtB("the screenshot row at B", text -> text.endsWith(Strings.screenshotText));
	}

	@Test
	public void theChatsGifPanelShowsTrendingGifsFindsOneAndSendsIt() throws Exception {
		MessagesActivity chat = openChatWithB();
		// the user allowed high-bandwidth content on mobile data (Robolectric's network)
		UserSettingsStore.setBoolean(SettingKey.AllowHighBandWidthContentOnMobileData, true);
		// the panel's toggle: the trending GIFs (the stand-in's three), each downloaded
		chat.findViewById(ViewIds.toggleButtonStickersGifs).performClick();
		// The GIF grid the toggle shows.
		GridView grid = chat.findViewById(ViewIds.gridViewGifs);
		// The three trending names must each be listed and downloaded before the search replaces
		// them.
		await("the trending GIFs", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 && MediaStorage.gifExists("birthday-cake-party")
				&& MediaStorage.gifExists("cat-funny") && MediaStorage.gifExists("dog-happy"));
		// a search for the cat, its words the other way round
		((SearchView) chat.findViewById(ViewIds.searchViewGiphy)).setQuery("Funny cat", true);
		// The search narrows the grid to one entry.
		await("the found GIF", () -> grid.getAdapter().getCount() == 1);
		// tapping it sends it: B's chat with A gets it
		grid.getAdapter().getView(0, null, grid).performClick();
		// The node must hold a Giphy segment for B.
		await("the GIF at the node", () -> nodeHoldsForB(MessageType.Giphy.getCode()));
		// B's row text is the GIF's name.
		awaitAtB("the GIF at B", text -> text.equals("cat-funny"));
	}
}
