/*
 * Exercises Session's static helpers against a Robolectric application. It covers the app label
 * substitution, network state read from a shadowed ConnectivityManager, and the chat database's
 * messages, expiry, keys, recent calls, schema upgrade, aliases, groups and app users. Each test
 * starts with the helper's singleton cleared and a new Session.init. The message helper builds
 * anonymous MessageRecord objects with fixed fields and the current UTC time.
 */
package com.peltadex.android.horizoncalllibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageDecryptor;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Session's rules over the app context, the network and the chat database. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	@Before
	public void setUp() throws Exception {
		// The helper is a singleton over the previous test's application; start from a fresh one.
		Field instance = ChatDatabaseHelper.class.getDeclaredField("instance");
		// The static field is written with a null target object, and setAccessible lets the write
		// go through whatever the field's declared access.
		instance.setAccessible(true);
		instance.set(null, null);
		Session.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void replaceAppNamePutsTheAppLabelInTheText() {
		// The APP_NAME token is replaced by the application's label as this build sets it.
		assertEquals("Welcome to Horizon", Session.replaceAppName("Welcome to APP_NAME"));
	}

	@Test
	public void networkStateFollowsTheConnectivityManager() {
		ConnectivityManager cm = (ConnectivityManager) Session.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network must count both as connected and as mobile data.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Session.isNetworkConnected());
		assertTrue(Session.isMobileDataConnected());

		// With Wi-Fi connected instead, the device is still connected but no longer on mobile
		// data.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Session.isMobileDataConnected());

		// With no active network info at all, isNetworkConnected must give false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Session.isNetworkConnected());
	}

	@Test
	public void savedMessageIsReadBackAndCountedAsNew() {
		// The row id returned by the save must read back the same text, and this incoming new
		// message (direction 0) must raise its chat's unread count to 1.
		long row = Session.saveMessageToContact(message("0012345", 0, "hello", true, 0), false);

		assertEquals("hello", Session.getMessageTextById(row));
		long chatId = Session.getChatIdByGroupNumber("0012345");
		assertEquals(1, Session.getUnreadCount(chatId));

		// An outgoing message is stored but is not new for the reader.
		assertEquals("reply", Session.getMessageTextById(Session.saveMessageToContact(message("0012345", 1, "reply", true, 0), false)));
		assertEquals(1, Session.getUnreadCount(chatId));
	}

	@Test
	public void unknownNumberHasNoConversation() {
		// A number with no conversation gives null rather than an empty list, and its chat id is
		// -1.
		assertNull(Session.getMessagesForNumber("0099999"));
		assertEquals(-1, Session.getChatIdByGroupNumber("0099999"));
	}

	@Test
	public void expiredMessagesAreDeletedAndLiveOnesKept() {
		// One entry expired a minute ago and the other expires in an hour, so only the second may
		// survive the purge.
		Session.addPendingMessage("0055", "gone", new Date(System.currentTimeMillis() - 60000));
		Session.addPendingMessage("0055", "kept", new Date(System.currentTimeMillis() + 3600000));

		Session.deleteExpiredMessages();

		ArrayList<DatedEntry> entries = Session.getMessagesForNumber("0055");
		assertEquals(1, entries.size());
		assertEquals("kept", entries.get(0).getName());
	}

	@Test
	public void secureChatKeyDecryptsAndItsIdIsNotShownAsTheName() throws Exception {
		// the key exchange keeps the peer's key id, then the key the key server gave for it
		Session.putDisplayName("441234567", "12345");
		// The key is 32 characters, so its UTF-8 bytes give a 32-byte key for CipherUtils.
		String key = "0123456789abcdef0123456789abcdef";
		Session.addPendingMessage("00441234567", key, new Date(System.currentTimeMillis() + 3600000));

		// The cached name is the key id exactly as stored, and getContactName must not show it,
		// falling back to the number itself.
		assertEquals("12345", Session.getCachedName("441234567"));
		assertEquals("00441234567", Session.getContactName("00441234567", false));
		byte[] sealed = CipherUtils.encrypt("secret".getBytes("UTF8"), key.getBytes("UTF8"));
		// The check passes only if the decryptor, given the number without its 00 prefix, reaches
		// the key that was saved under the 00 form.
		assertEquals("secret", new String(new MessageDecryptor("441234567", sealed).decrypt(), "UTF8"));
	}

	@Test
	public void savedRecentCallIsListed() {
		// The call record includes 12 as its duration, as the Duration column (index 2) read below
		// confirms.
		Session.saveRecentCall(new CallRecord(CallStatus.MISSED, "447700900123", 12, 3, 0));

		// The query of RecentsAdapter's child rows.
		Cursor c = ChatDatabaseHelper.getInstance().getWritableDatabase().rawQuery(
				"SELECT _id, Number, Duration, Units, Data_Used, Type, Date FROM Recent_Calls WHERE Number=?",
				new String[] { "447700900123" });
		assertTrue(c.moveToFirst());
		assertEquals(12, c.getInt(2));
		// The Type column holds the status's text, not a number.
		assertEquals(CallStatus.MISSED.getText(), c.getString(5));
		c.close();

		// The first remove finds the row and returns true; the second finds nothing and returns
		// false.
		assertTrue(Session.removeRecentCall("447700900123"));
		assertFalse(Session.removeRecentCall("447700900123"));
	}

	@Test
	public void chatsOfAnOlderSchemaWithoutStyleIdAreKeptOnUpgrade() {
		// A null path gives an in-memory database, here holding a Chats table that has no StyleID
		// column.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE Chats (_id INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, GroupID INTEGER, Date DATE, "
				+ "NewTextMessages INTEGER, NewVoicemails INTEGER, UnsentMessages INTEGER, UseSMS INTEGER, FromLabel TEXT)");
		db.execSQL("INSERT INTO Chats (UserID, GroupID) VALUES (?, ?)", new Object[] { 3, 7 });

		// ensureSchema must add the missing column and keep the existing row, whose StyleID is
		// then null.
		ChatDatabaseHelper.ensureSchema(db);

		Cursor c = db.rawQuery("SELECT GroupID, StyleID FROM Chats", null);
		assertTrue(c.moveToFirst());
		assertEquals(7, c.getInt(0));
		assertTrue(c.isNull(1));
		c.close();
		db.close();
	}

	@Test
	public void aliasMapsBothWaysAndUnknownMapsToItself() {
		// Links alias 5001 to user extension 42, so each can be looked up from the other.
		Session.addAlias(5001L, 42L);

		assertEquals(42L, Session.getUserExtForAlias(5001L));
		assertEquals(5001L, Session.getAliasForUserExt(42L));
		// An id that has no alias maps to itself, not to 0 or -1.
		assertEquals(77L, Session.getUserExtForAlias(77L));
	}

	@Test
	public void groupHasPermissionsAndContactHasNone() {
		// A save with a group name and a member list makes the number a group; a contact saved
		// through saveMessageToContact does not get one.
		Session.saveMessage(message("00777", 0, "joined", false, 0), "Team", "1:2", false);
		Session.saveMessageToContact(message("00888", 0, "hi", false, 0), false);

		assertTrue(Session.isGroupAddress("00777"));
		assertEquals("Team", Session.getGroupName(Session.getGroupIdByNumber("00777")));
		// A plain contact has the empty string as its group id, not null.
		assertEquals("", Session.getGroupIdByNumber("00888"));
		assertFalse(Session.isGroupAddress("00888"));
	}

	@Test
	public void appUsersAreMatchedInInternationalForm() {
		// Added in "+" form, the number must still match in "00" form, while a different number
		// must not match.
		Session.addNumberToAppUsers("+447700900123");

		assertTrue(Session.isAppUser("00447700900123"));
		assertFalse(Session.isAppUser("447700900999"));
		// A status set under the bare number must read back under the "+" form.
		Session.updateUserStatus("447700900123", 1);
		assertEquals(1, Session.getLastSeen("+447700900123").getValue());
	}

	private static MessageRecord message(final String number, final int direction, final String text, final boolean isNew, final int ttl) {
		// The pattern uses hyphens in the time part, and UTC makes the stored text the same
		// whatever the machine's time zone.
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		final String date = format.format(new Date());
		// Everything not passed in is fixed: type 0, status 0, empty references, no message or
		// header id, no future and not a carbon copy.
		return new MessageRecord() {
			public String getNumber() { return number; }
			public int getDirection() { return direction; }
			public String getMessage() { return text; }
			public byte getType() { return 0; }
			public String getDate() { return date; }
			public String getDate2() { return date; }
			public int getStatus() { return 0; }
			public boolean isNew() { return isNew; }
			public String getReference() { return ""; }
			public String getFromGroupMember() { return ""; }
			public long getMessageId() { return 0; }
			public long getHeaderId() { return 0; }
			public Future<MessageRecord> getFutureMessage() { return null; }
			public boolean isCarbonCopy() { return false; }
			public String getMessageLinkId() { return ""; }
			public String getTtlTimeStamp() { return ""; }
			public int getTtl() { return ttl; }
		};
	}
}
