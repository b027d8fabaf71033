package com.peltadex.android.horizoncalllibrary.standin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.DatedEntry;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RealTabHost;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat screen's jobs between two installs (A, then B) registered at the stand-in as StandInTest registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peltadex.android.horizoncalllibrary.support.Speex", shadows = {StandInTest.NoSpeexLibrary.class, RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ChatJobsTest {

	private final StandInTest installs = new StandInTest();
	private Map<String, ?> a, b;

	@Before
	public void start() throws Exception {
		installs.start();
		b = installs.install("7700900002");
		a = installs.install("7700900001");
	}

	@After
	public void stop() {
		installs.stop();
	}

	/** A's chat with B, opened from the tabs' contact action as MainActivity opens it. */
	private static MessagesActivity openChatWithB() {
		MainActivity.startAction("+447700900002", ActionType.MESSAGE, null, null);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MessagesActivity chat = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return chat;
	}

	/** Whether the node keeps a message for B, as B would read it, that holds a segment of this type. */
	private boolean nodeHoldsForB(byte type) {
		StandIn.Account account = installs.standIn.accounts.get(447700900002L);
		synchronized (account) {
			return account.inbox.stream().anyMatch(stored -> new MessageEnvelope("447700900001", new PayloadDecoder().decode(stored.envelope.clone()), false)
					.hasSegment(type));
		}
	}

	/** B starts again and takes what the node kept for it; waits until B's chat with A holds a row that the test accepts. */
	private void awaitAtB(String what, java.util.function.Predicate<String> row) throws Exception {
		StandInTest.stopRegistration();
		StandInTest.use(b);
		CallManager.startRegistrationThread();
		StandInTest.await(what, () -> {
			List<DatedEntry> rows = Session.getMessagesForNumber("00447700900001");
			return rows != null && rows.stream().anyMatch(entry -> entry.getName() != null && row.test(entry.getName()));
		});
	}

	/** The media store's answer for the newest image: one screenshot file. */
	public static class ScreenshotStore extends ContentProvider {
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
	public void aScreenshotInAChatIsShownToTheOtherInstall() throws Exception {
		MessagesActivity chat = openChatWithB();
		// the system saves a screenshot and tells the media store's observers
		ScreenshotStore.shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Screenshot_20261214.png");
		assertTrue(ScreenshotStore.shot.createNewFile());
		Robolectric.setupContentProvider(ScreenshotStore.class, MediaStore.AUTHORITY);
		chat.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
		StandInTest.await("the screenshot notice at the node", () -> nodeHoldsForB(MessageType.Screenshot.getCode()));
		awaitAtB("the screenshot row at B", text -> text.endsWith(Strings.screenshotText));
	}
}
