/*
 * Holds the calling and chat library's process-wide state in static fields and wraps the chat
 * database behind small query helpers. init must run first: it fills appContext, the app's
 * identity and the server settings, and the contact, network and bitmap methods need that context.
 * Conversations are keyed by an address string. Each address has a Groups row, each group one
 * Chats row, and Messages rows point at the group, so most chat methods first map an address to
 * its group and chat ids. Names come from the address book, the local Contacts table, friendly
 * names and chat names, in that order.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DateRecord;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.layout.CountryCodeLoader;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.NewItemPayload;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.DateEntry;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's static hub: logging, the application context and what comes from it, network, audio and
 * call state, and the chat database (the tables ChatDatabaseHelper creates) with the caches the
 * lists keep in front of it. No instances.
 */
public final class Session
{
	private static final String TAG = Session.class.getName();

	private Session()
	{
	}

	// ---------------------------------------------------------------------------------------------
	// Logging

	public static boolean loggingEnabled = true;

	/**
	 * Every log method passes the message through String.valueOf, so a null message prints as
	 * "null" instead of failing. Setting loggingEnabled to false silences them all.
	 */
	public static void log(String tag, String message)
	{
		if (loggingEnabled) Log.d(tag, String.valueOf(message));
	}

	public static void logDebug(String tag, String message)
	{
		if (loggingEnabled) Log.d(tag, String.valueOf(message));
	}

	public static void logInfo(String tag, String message)
	{
		if (loggingEnabled) Log.i(tag, String.valueOf(message));
	}

	public static void logMessage(String tag, String message)
	{
		if (loggingEnabled) Log.i(tag, String.valueOf(message));
	}

	public static void logError(String tag, String message)
	{
		if (loggingEnabled) Log.e(tag, String.valueOf(message));
	}

	public static void logError(String tag, String message, Throwable t)
	{
		if (loggingEnabled) Log.e(tag, String.valueOf(message), t);
	}

	// ---------------------------------------------------------------------------------------------
	// App context, identity and global state

	/** The application context handed over by the program's start (see init). */
	public static Context appContext = null;
	public static String packageName = "";
	public static CharSequence appName = "";
	public static String brandName = "";
	public static String appVersion = "";
	public static String deviceId = "";
	/** The launcher activity, which notifications open. */
	public static String mainClassName = "";
	public static AudioManager audioManager = null;

	public static String userName = "";
	public static String userPassword = "";
	public static String globalUserName = "";
	public static String userId = "";
	public static String userRegion = "";
	public static String callerId = "";
	public static String callerNumber = "";
	public static String clientIdentifier = "";
	public static String sessionToken = "";
	public static String pushToken = "";
	public static String lastCallPacketLoss = "";
	public static String encryptionHost = "";
	public static String activationPort = "";
	public static String databaseName = "";
	public static String cliCountry = "";
	public static String cliMcc = "";
	public static String cliMnc = "";
	public static String cliNetwork = "";
	public static String cliNumber = "";
	public static String cliOperator = "";
	/**
	 * Read from the default locale when the class loads, not when init runs.
	 */
	public static String defaultCountryLocale = Locale.getDefault().getCountry();
	public static boolean isDirty = false;
	public static boolean smsOnlyMode = false;
	public static boolean restrictedMode = false;
	public static boolean isFirstRun = false;
	public static boolean isVisible = false;
	public static int defaultRoute = -1;
	public static int defaultChatId = -1;
	public static int tutorialStep = 0;
	public static int retryCount = 0;
	public static int baseRequestCode = 1000;
	public static double balanceAmount = 0;

	private static boolean foreground = false;
	private static String lastDialled = "";

	/**
	 * Hands the application context to Session and reads the app's identity from it. Called once by
	 * the program's start; getContext() depends on it.
	 */
	public static synchronized void init(Context context)
	{
		if (context == null)
		{
			return;
		}
		// Falls back to the given context when it has no application context, so appContext is set
		// after any non-null init.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		packageName = appContext.getPackageName();
		PackageManager pm = appContext.getPackageManager();
		try
		{
			ApplicationInfo info = appContext.getApplicationInfo();
			appName = pm.getApplicationLabel(info);
			// A missing package leaves appName and appVersion as they were, and brandName below
			// then copies whatever appName holds.
			appVersion = String.valueOf(pm.getPackageInfo(packageName, 0).versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			logError(TAG, "Package not found: " + packageName, e);
		}
		brandName = String.valueOf(appName);
		// No launcher intent, or one without a component, leaves mainClassName unchanged.
		Intent launch = pm.getLaunchIntentForPackage(packageName);
		if (launch != null && launch.getComponent() != null)
		{
			mainClassName = launch.getComponent().getClassName();
		}
		String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, so deviceId falls back to an empty string.
		deviceId = androidId == null ? "" : androidId;
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		// The servers: nodes and relays are found by name (HostResolver), a name the DNS does not
		// know goes to the default address; the key server's base URL
		HostResolver.setDomainSuffix(appContext.getString(StringResourceIds.server_domain_suffix));
		SharedStrings.value = appContext.getString(StringResourceIds.default_ip_address);
		userRegion = appContext.getString(StringResourceIds.encryption_server);
		// Ringing waits the app's ringing timeout until a setting of its own is stored
		if (!appContext.getSharedPreferences("UserSettings", Context.MODE_PRIVATE).contains(SettingKey.RingingTimeout.toString()))
		{
			// Only a missing key is filled from the resource default, so a stored timeout, even 0,
			// is kept.
			UserSettingsStore.setInt(SettingKey.RingingTimeout, appContext.getResources().getInteger(IntegerResources.Preference_Ringing_Timeout));
		}
	}

	public static Context getContext()
	{
		return appContext;
	}

	/**
	 * True while a call is in progress: its callers answer an incoming call busy, hold messages and
	 * settings changes back and send keypad tones then.
	 */
	public static boolean isInitialized()
	{
		return isInCall();
	}

	public static void setForeground(boolean isForeground)
	{
		foreground = isForeground;
	}

	/** True while a screen of the app is in the foreground. */
	public static boolean isActive()
	{
		return foreground;
	}

	public static boolean isSyncing()
	{
		return isDirty;
	}

	/** While the chat screen is shown: it has been made and is not paused (its isBusy). */
	public static boolean isMessagesOpen()
	{
		return com.peltadex.android.horizoncalllibrary.layout.MessagesActivity.instance != null
				&& !com.peltadex.android.horizoncalllibrary.layout.MessagesActivity.isBusy;
	}

	public static boolean isLoggedIn()
	{
		// Logged in means a positive user ext is stored; 0 or a negative value counts as logged
		// out.
		return UserSettingsStore.getLong(SettingKey.UserExt) > 0;
	}

	/**
	 * Puts the app's own name (its label) in place of the "APP_NAME" marker of a text taken from the
	 * resources.
	 */
	public static String replaceAppName(String text)
	{
		if (text == null)
		{
			return null;
		}
		String name = String.valueOf(appName);
		// Replaces every occurrence of the marker, not only the first.
		return text.replace("APP_NAME", name);
	}

	/**
	 * The user part of a "user@host" address as it was dialled, without the spaces, dashes and
	 * brackets a number is written with: CallDetails.toInternationalNumber reads its "+", "#" and
	 * "00" prefixes afterwards, so they are kept.
	 */
	public static String userHost(String address)
	{
		if (address == null)
		{
			return "";
		}
		int at = address.indexOf('@');
		// Everything after the first '@' is dropped before cleaning. For example, "+44 (20)
		// 555-01@host" gives "+442055501", and an address without '@' is cleaned whole.
		return (at >= 0 ? address.substring(0, at) : address).replaceAll("[\\s()-]", "");
	}

	// same as isMessagesOpen (GiphySearchTask asks whether to refresh the open conversation)
	public static boolean userHost()
	{
		return isMessagesOpen();
	}

	public static void databaseName(String name)
	{
		databaseName = name;
	}

	public static void ShowSendEmailIntent(String to, String subject, String body)
	{
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both the send intent and the chooser carry FLAG_ACTIVITY_NEW_TASK, because they are
		// started from the application context rather than from an activity.
		getContext().startActivity(Intent.createChooser(intent, subject).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Copies the chat database to the app's external files directory. */
	public static void exportDatabase()
	{
		try
		{
			// A missing database file, or no external files directory, skips the copy without a
			// log entry.
			File source = getContext().getDatabasePath("Database");
			File dir = getContext().getExternalFilesDir(null);
			if (source.exists() && dir != null)
			{
				// REPLACE_EXISTING overwrites an earlier export, and any failure of the copy is
				// only logged.
				java.nio.file.Files.copy(source.toPath(), new File(dir, "Database.db").toPath(),
						java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		catch (Exception e)
		{
			logError(TAG, "Database export failed", e);
		}
	}

	public static String getLatestUserInfo()
	{
		// Returns null when the table is empty; updateLatestUserInfo keeps a single row, so the
		// ordering only picks among leftovers.
		return queryString("SELECT UserInfo FROM LastUserUnfo ORDER BY _id DESC LIMIT 1");
	}

	public static void updateLatestUserInfo(String userInfo)
	{
		// Deleting before inserting keeps at most one row in the table.
		SQLiteDatabase db = db();
		db.delete("LastUserUnfo", null, null);
		ContentValues values = new ContentValues();
		values.put("UserInfo", userInfo);
		db.insert("LastUserUnfo", null, values);
	}

	// ---------------------------------------------------------------------------------------------
	// Network and connectivity

	public static boolean isConnected = false;
	public static boolean isOnline = false;

	/**
	 * The call-signalling client of the registration and ringing path; CallManager creates it from
	 * the stored node addresses when the service starts.
	 */
	public static CallSignaling settings;

	/**
	 * Gives null without a context, so before init every network check reads as disconnected.
	 */
	private static NetworkInfo activeNetwork()
	{
		if (getContext() == null)
		{
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which the callers treat as
		// disconnected.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected()
	{
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected();
	}

	public static boolean isMobileDataConnected()
	{
		NetworkInfo info = activeNetwork();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/** Connected to the network (the field isConnected is another state: the chat's panels hide while it is set). */
	public static boolean isConnected()
	{
		return isNetworkConnected();
	}

	/**
	 * A missing network is only logged, and the caller gets false and decides what to show.
	 */
	public static boolean ensureConnected(Activity activity)
	{
		if (isNetworkConnected())
		{
			return true;
		}
		logError(TAG, "No network connection");
		return false;
	}

	/** Stores the message broker a user's messages go through (Message_Brokers). */
	public static void addMessageRouting(long userExt, String details)
	{
		SQLiteDatabase db = db();
		// Three row types share this table: 0 holds broker details per user, 1 holds route
		// requests keyed by row id, and 2 holds stored messages keyed by start time. Removing the
		// earlier type-0 row first keeps one broker per user.
		db.delete("Message_Brokers", "UserExt=? AND Type=0", new String[] { String.valueOf(userExt) });
		ContentValues values = new ContentValues();
		values.put("Type", 0);
		values.put("UserExt", userExt);
		values.put("Details", details);
		db.insert("Message_Brokers", null, values);
	}

	/** Route requests are Message_Brokers rows of type 1 keyed by the request id. */
	public static long getRequest(long requestId)
	{
		// Gives -1 when no such request exists.
		return queryLong("SELECT UserExt FROM Message_Brokers WHERE Type=1 AND _id=?", String.valueOf(requestId));
	}

	public static String getBrokerInfo(long userExt)
	{
		return queryString("SELECT Details FROM Message_Brokers WHERE UserExt=? AND Type=0 ORDER BY _id DESC LIMIT 1",
				String.valueOf(userExt));
	}

	public static void updateRequest(long requestId, long startTime)
	{
		ContentValues values = new ContentValues();
		values.put("Details", String.valueOf(startTime));
		// Details keeps the request's start time as text, and an unknown request id changes
		// nothing.
		db().update("Message_Brokers", values, "Type=1 AND _id=?", new String[] { String.valueOf(requestId) });
	}

	public static void storeMessage(long startTime, String details)
	{
		ContentValues values = new ContentValues();
		values.put("Type", 2);
		// Type-2 rows reuse the UserExt column for the start time.
		values.put("UserExt", startTime);
		values.put("Details", details);
		db().insert("Message_Brokers", null, values);
	}

	/**
	 * After a failed route or a message that cannot be decrypted: forgets the broker and the key id
	 * stored for the user, so both are fetched again before the next message.
	 */
	public static void sendGroupDetails(long userExt)
	{
		// Deletes the user's rows of every type. It then drops the cached key id under both
		// address forms, the bare user ext and the one with "00" in front.
		db().delete("Message_Brokers", "UserExt=?", new String[] { String.valueOf(userExt) });
		removeCachedName(String.valueOf(userExt));
		removeCachedName("00" + userExt);
	}

	public static void sendGroupDetails(String number)
	{
		// An address without digits gives -1 and is ignored.
		long userExt = nodeNumber(number);
		if (userExt > 0)
		{
			sendGroupDetails(userExt);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Call, audio and video state, billing

	public static boolean isSpeaker = false;
	public static boolean isInCall = false;
	public static boolean isOnHold = false;
	public static float volumeLevel = 0;
	public static float zoomLevel = 0;
	public static float brightnessLevel = 0;
	public static float brightLevel = 0;
	public static float pitchLevel = 0;
	public static float rateLevel = 0;
	public static float scaleLevel = 0;
	public static float mtcCoef0 = 0;
	public static float mtcCoef1 = 0;
	public static float mtcCoef2 = 0;
	public static boolean[] gifDownloaded = new boolean[0];
	public static AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		@Override
		public void onAudioFocusChange(int focusChange)
		{
			logInfo(TAG, "Audio focus changed: " + focusChange);
		}
	};
	/**
	 * The same listener object is published under both field names, so either can be passed to the
	 * AudioManager.
	 */
	public static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = audioFocusListener;

	private static boolean billingActive = false;
	private static long lastBillableAction = 0;

	public static void setBillingActive(boolean active)
	{
		billingActive = active;
	}

	/**
	 * Balance increases from the server are only taken while no call is being billed and no local
	 * deduction happened in the last few seconds, since such a balance may predate the deduction.
	 */
	public static boolean canBill()
	{
		// For example, a deduction marked at time T keeps canBill false until T + 5000 ms has
		// passed, even with no call being billed.
		return !billingActive && System.currentTimeMillis() - lastBillableAction > 5000;
	}

	public static void markBillableAction()
	{
		lastBillableAction = System.currentTimeMillis();
	}

	public static void setAvailable(boolean isAvailable)
	{
		// Availability is stored inverted: setAvailable(false) marks a call in progress, which
		// isInitialized and isCallActive then report.
		isInCall = !isAvailable;
	}

	public static boolean isInCall()
	{
		return isInCall;
	}

	public static boolean isCallActive()
	{
		return isInCall() || billingActive;
	}

	/** True when no advert with a balance is left to pay for calls. */
	public static boolean isGiftCreditEmpty()
	{
		return getAdvertCountAboveMinBalance() == 0;
	}

	public static void refreshGiftState()
	{
		// Expired and empty adverts are removed first, so HasUnseenGifts counts only adverts that
		// can still pay.
		deleteExpiredAdverts();
		UserSettingsStore.setBoolean(SettingKey.HasUnseenGifts, !isGiftCreditEmpty());
	}

	/** Maps the quality setting (0 low .. 2 high) to a codec id; out-of-range values get the middle one. */
	public static int getCallQualityRating(int quality)
	{
		switch (quality)
		{
		case 0:
			return 0;
		case 2:
			return 2;
		default:
			return 1;
		}
	}

	public static void startBluetoothSco(AudioManager manager)
	{
		// SCO is only started when the device allows it outside a call; otherwise the call does
		// nothing.
		if (manager != null && manager.isBluetoothScoAvailableOffCall())
		{
			manager.startBluetoothSco();
			manager.setBluetoothScoOn(true);
		}
	}

	public static void disableBluetoothSco(AudioManager manager)
	{
		// Routing is switched off before the connection is stopped, the reverse of the start
		// order.
		if (manager != null && manager.isBluetoothScoOn())
		{
			manager.setBluetoothScoOn(false);
			manager.stopBluetoothSco();
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Database access

	private static SQLiteDatabase db()
	{
		// Every helper asks the helper singleton for the writable database on each call rather
		// than keeping a handle.
		return ChatDatabaseHelper.getInstance().getWritableDatabase();
	}

	private static String queryString(String sql, String... args)
	{
		Cursor c = db().rawQuery(sql, args);
		try
		{
			// Gives null when there is no row, and also when the first column is NULL.
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	/** The first column of the first row, or -1 when there is no row. */
	private static long queryLong(String sql, String... args)
	{
		Cursor c = db().rawQuery(sql, args);
		try
		{
			// A NULL first column also gives -1, so callers treat it like a missing row through
			// their < 0 tests.
			return c.moveToFirst() && !c.isNull(0) ? c.getLong(0) : -1;
		}
		finally
		{
			c.close();
		}
	}

	private static boolean exists(String sql, String... args)
	{
		Cursor c = db().rawQuery(sql, args);
		try
		{
			// Only asks whether at least one row matches; the cursor is closed even when
			// moveToFirst throws.
			return c.moveToFirst();
		}
		finally
		{
			c.close();
		}
	}

	/** Dates in the tables are UTC text as CallUtils.formatUtcTimestamp writes them, so they sort as text. */
	private static SimpleDateFormat dbDateFormat()
	{
		// The fields are fixed width, so text comparison in SQL orders the values by time. A new
		// formatter is made per call, because SimpleDateFormat must not be shared across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US);
		format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static String now()
	{
		return dbDateFormat().format(new Date());
	}

	// ---------------------------------------------------------------------------------------------
	// Messages

	private static final String INCOMING = "(Direction=0 OR Direction=2)";

	/** The Groups row of a conversation address ("00" + user ext, phone number, e-mail or group). */
	private static long groupIdFor(String number, boolean create)
	{
		// Gives -1 when the address has no group and create is false, and also when the insert
		// fails.
		long id = queryLong("SELECT _id FROM Groups WHERE Number=?", number);
		if (id < 0 && create)
		{
			ContentValues values = new ContentValues();
			values.put("Number", number);
			id = db().insert("Groups", null, values);
		}
		return id;
	}

	/** The Users row of this account; the chat list shows the chats of that user. */
	private static long ownUserId()
	{
		String own = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
		long id = queryLong("SELECT _id FROM Users WHERE Number=?", own);
		if (id < 0)
		{
			ContentValues values = new ContentValues();
			values.put("Number", own);
			id = db().insert("Users", null, values);
		}
		return id;
	}

	private static long chatIdFor(String number, String prettyName, boolean create)
	{
		// A missing group returns -1 at once, so no chat is made without a group. The GroupID
		// lookup expects one chat per group.
		long groupId = groupIdFor(number, create);
		if (groupId < 0)
		{
			return -1;
		}
		long chatId = queryLong("SELECT _id FROM Chats WHERE GroupID=?", String.valueOf(groupId));
		if (chatId < 0 && create)
		{
			ContentValues values = new ContentValues();
			values.put("UserID", ownUserId());
			values.put("GroupID", groupId);
			// A new chat starts with zero counters and the current time.
			values.put("Date", now());
			values.put("NewTextMessages", 0);
			values.put("NewVoicemails", 0);
			values.put("UnsentMessages", 0);
			values.put("UseSMS", 0);
			values.put("FromLabel", "");
			// a chat with one person has no name of its own (the quick chooser's recent contacts are these)
			values.put("PrettyName", prettyName == null ? "" : prettyName);
			values.put("IsPrivate", 0);
			values.put("TTLDuration", 0);
			chatId = db().insert("Chats", null, values);
		}
		return chatId;
	}

	/**
	 * Stores a message in the conversation of its number and moves the chat: date, new-message
	 * count for new incoming messages, private flag and, when given, the chat's name and the group
	 * permissions. Returns the row id of the message.
	 */
	public static long saveMessage(MessageRecord message, String prettyName, String permissions, boolean isPrivate)
	{
		String number = message.getNumber();
		// The chat and its group are created before the message is inserted, so groupIdFor below
		// always finds the group.
		long chatId = chatIdFor(number, prettyName, true);
		long groupId = groupIdFor(number, false);
		ContentValues values = new ContentValues();
		values.put("GroupID", groupId);
		values.put("Direction", message.getDirection());
		values.put("Message", message.getMessage());
		values.put("Type", (int) message.getType());
		// A missing or empty date becomes the current time, and Data2 copies that date when the
		// record has none of its own.
		String date = message.getDate() == null || message.getDate().length() == 0 ? now() : message.getDate();
		values.put("Date", date);
		values.put("Data2", message.getDate2() == null || message.getDate2().length() == 0 ? date : message.getDate2());
		values.put("Status", message.getStatus());
		values.put("Is_New", message.isNew() ? 1 : 0);
		values.put("Reference", message.getReference());
		values.put("Reference2", message.getFromGroupMember());
		values.put("Cost", 0);
		values.put("MessageId", message.getMessageId());
		values.put("HeaderId", message.getHeaderId());
		values.put("Is_CarbonCopy", message.isCarbonCopy() ? 1 : 0);
		values.put("AckCount", 0);
		values.put("TTLTimeStamp", message.getTtlTimeStamp());
		values.put("LinkID", message.getMessageLinkId());
		values.put("TTLDuration", message.getTtl());
		// The row id, or -1 when the insert fails; the chat is still updated afterwards.
		long rowId = db().insert("Messages", null, values);

		ContentValues chat = new ContentValues();
		chat.put("Date", date);
		chat.put("IsPrivate", isPrivate ? 1 : 0);
		if (prettyName != null && prettyName.length() > 0)
		{
			chat.put("PrettyName", prettyName);
		}
		if (permissions != null && permissions.length() > 0)
		{
			chat.put("UserPermissions", permissions);
		}
		// The chat takes the message's date. An empty name or empty permissions never clear the
		// stored ones.
		db().update("Chats", chat, "_id=?", new String[] { String.valueOf(chatId) });
		// Directions 0 and 2 are incoming, 1 and 3 outgoing. Only new incoming messages raise the
		// unread counters, voicemails in their own counter and every other type in the text
		// counter.
		boolean incoming = message.getDirection() == 0 || message.getDirection() == 2;
		if (incoming && message.isNew())
		{
			if (message.getType() == MessageType.VoiceMail.getCode())
			{
				updateChatNewVoicemails(chatId, 1);
			}
			else
			{
				updateChatNewTextMessages(chatId, 1);
			}
		}
		return rowId;
	}

	public static long saveMessage(MessageRecord message, boolean isPrivate)
	{
		return saveMessage(message, null, null, isPrivate);
	}

	public static long saveMessageToContact(MessageRecord message, boolean isPrivate)
	{
		return saveMessage(message, null, null, isPrivate);
	}

	public static long saveMessageWithTtl(MessageRecord message, int ttlDuration, boolean isPrivate)
	{
		// The time to live is written to the chat after saving, so it governs later messages; this
		// message keeps its own getTtl value.
		long rowId = saveMessageToContact(message, isPrivate);
		updateTtlDuration(message.getNumber(), ttlDuration);
		return rowId;
	}

	/** A message of a group conversation; the sender is kept as its second reference. */
	public static long saveMessageToGroup(MessageRecord message, String from, boolean isPrivate)
	{
		long rowId = saveMessage(message, null, null, isPrivate);
		// Reference2 is only overwritten when the record did not already carry a sender.
		if (from != null && (message.getFromGroupMember() == null || message.getFromGroupMember().length() == 0))
		{
			ContentValues values = new ContentValues();
			values.put("Reference2", from);
			db().update("Messages", values, "_id=?", new String[] { String.valueOf(rowId) });
		}
		return rowId;
	}

	/** Creates a group chat named name with its members' permissions; returns the group's id. */
	public static long saveGroup(MessageRecord message, String name, String permissions, boolean isGroup)
	{
		// The group id is looked up after the save, which has already created the group and stored
		// its name and permissions on the chat.
		saveMessage(message, name, permissions, false);
		return groupIdFor(message.getNumber(), false);
	}

	public static void updateMessageStatus(long rowId, int status)
	{
		updateMessage(rowId, "Status", status);
	}

	public static void updateMessageIsNew(long rowId, boolean isNew)
	{
		updateMessage(rowId, "Is_New", isNew ? 1 : 0);
	}

	public static void updateMessageDate(long rowId, String date)
	{
		updateMessage(rowId, "Date", date);
	}

	public static void updateMessageReference(long rowId, String reference)
	{
		updateMessage(rowId, "Reference", reference);
	}

	public static void resetAckCount(long rowId)
	{
		updateMessage(rowId, "AckCount", 0);
	}

	/** A delivery receipt of an outgoing message: one more recipient has it (the chat shows the count). */
	public static void addAck(long messageId)
	{
		// Only outgoing rows (1 or 3) count acks, and IFNULL makes a NULL count start from 0.
		// Every row sharing that MessageId is incremented.
		db().execSQL("UPDATE Messages SET AckCount=IFNULL(AckCount,0)+1 WHERE MessageId=? AND (Direction=1 OR Direction=3)",
				new Object[] { messageId });
	}

	private static void updateMessage(long rowId, String column, Object value)
	{
		ContentValues values = new ContentValues();
		// Every value is stored through its text form, e.g. a status of 2 is written as "2".
		values.put(column, String.valueOf(value));
		db().update("Messages", values, "_id=?", new String[] { String.valueOf(rowId) });
	}

	/**
	 * Starts the expiry of the received messages of a chat that have a time to live and none yet:
	 * each runs out its time to live after the given time (it was the expiry itself, so they went at once).
	 */
	public static void updateExpiryTimestamps(long groupId, String timestamp)
	{
		Date start = parseDate(timestamp);
		Cursor c = db().rawQuery("SELECT _id, TTLDuration FROM Messages WHERE GroupID=? AND TTLDuration>0 AND (TTLTimeStamp IS NULL OR TTLTimeStamp='')",
				new String[] { String.valueOf(groupId) });
		try
		{
			while (c.moveToNext())
			{
				// For example, a start of 12:00:00 with TTLDuration 30 gives an expiry of 12:00:30
				// in the table's format. Only rows still without an expiry are touched, so calling
				// again changes nothing.
				updateMessage(c.getLong(0), "TTLTimeStamp", dbDateFormat().format(new Date(start.getTime() + c.getLong(1) * 1000)));
			}
		}
		finally
		{
			c.close();
		}
	}

	public static boolean deleteMessageById(long rowId)
	{
		return db().delete("Messages", "_id=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	public static void deleteMessageByMessageId(long messageId)
	{
		db().delete("Messages", "MessageId=?", new String[] { String.valueOf(messageId) });
	}

	/** Deletes every message whose time to live has run out. */
	public static void deleteExpiredMessages()
	{
		// Works because the stored expiry and now() share the fixed-width UTC text form, so <
		// compares times.
		db().delete("Messages", "TTLTimeStamp IS NOT NULL AND TTLTimeStamp!='' AND TTLTimeStamp<?", new String[] { now() });
	}

	public static void deleteGroupMessages(String number)
	{
		long groupId = groupIdFor(number, false);
		// An unknown address gives group -1, which matches no messages.
		db().delete("Messages", "GroupID=?", new String[] { String.valueOf(groupId) });
	}

	public static boolean messageIdExists(long messageId)
	{
		return exists("SELECT _id FROM Messages WHERE MessageId=?", String.valueOf(messageId));
	}

	public static boolean isMessageAbsent(long messageId)
	{
		return !messageIdExists(messageId);
	}

	/** A message not yet acknowledged by the server (status 0). */
	public static boolean isPendingMessage(long messageId)
	{
		return exists("SELECT _id FROM Messages WHERE MessageId=? AND Status=0", String.valueOf(messageId));
	}

	public static long getMessageIdFromRowId(int rowId)
	{
		return queryLong("SELECT MessageId FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static Object getMessageLinkIdFromRowId(int rowId)
	{
		// LinkID is read as text, the form that getMessageByHash compares the hash against.
		return queryString("SELECT LinkID FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	/**
	 * The message whose LinkID is the given hash, with the number of its conversation; null when
	 * there is none.
	 */
	public static DbMessage getMessageByHash(int hash)
	{
		Cursor c = db().rawQuery("SELECT g.Number, m.Direction, m.Message, m.Type, m.Date, m.Data2, m.Status, m.Is_New, m.Reference,"
				+ " m.Reference2, m.MessageId, m.HeaderId, m.Is_CarbonCopy, m.LinkID, m.TTLDuration FROM Messages m"
				+ " JOIN Groups g ON g._id = m.GroupID WHERE m.LinkID=?", new String[] { String.valueOf(hash) });
		try
		{
			if (!c.moveToFirst())
			{
				return null;
			}
			// The column order of the SELECT must match the DbMessage constructor's parameters.
			// Type is narrowed to a byte, and the flag columns are read as non-zero meaning true.
			return new DbMessage(c.getString(0), c.getInt(1), c.getString(2), (byte) c.getInt(3), c.getString(4), c.getString(5),
					c.getInt(6), c.getInt(7) != 0, c.getString(8), c.getString(9), c.getLong(10), c.getLong(11), c.getInt(12) != 0,
					c.getString(13), c.getInt(14));
		}
		finally
		{
			c.close();
		}
	}

	public static String getMessageReference(int rowId)
	{
		return queryString("SELECT Reference FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static String getMessageTextById(long rowId)
	{
		return queryString("SELECT Message FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static String getVoicemailFileName(long rowId)
	{
		// The voicemail's file name is kept in the Reference column.
		return queryString("SELECT Reference FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static long getVoicemailLength(int rowId)
	{
		// The voicemail's length is kept in the Cost column; -1 when there is no such row.
		return queryLong("SELECT Cost FROM Messages WHERE _id=?", String.valueOf(rowId));
	}

	public static long getGroupNumberFromMessageId(long messageId)
	{
		return queryLong("SELECT GroupID FROM Messages WHERE MessageId=?", String.valueOf(messageId));
	}

	/** True when the latest message of the group is outgoing and has no acknowledgement yet. */
	public static boolean isLastMessageAwaitingAck(long groupId)
	{
		Cursor c = db().rawQuery("SELECT Direction, AckCount FROM Messages WHERE GroupID=? ORDER BY Date DESC, _id DESC LIMIT 1",
				new String[] { String.valueOf(groupId) });
		try
		{
			// Rows with the same Date are ordered by the newest row id, and a group without
			// messages gives false.
			return c.moveToFirst() && (c.getInt(0) == 1 || c.getInt(0) == 3) && c.getInt(1) == 0;
		}
		finally
		{
			c.close();
		}
	}

	public static String getLatestTimestamp(long groupId)
	{
		// The text order of the fixed-width dates equals time order; null when the group has no
		// messages.
		return queryString("SELECT Date FROM Messages WHERE GroupID=? ORDER BY Date DESC LIMIT 1", String.valueOf(groupId));
	}

	/**
	 * The keys the key server gave for the secure chat with a number ("00" + user ext or the user
	 * ext), each with its expiry, the latest expiry first; null when none is live. (This listed the
	 * conversation's messages, so the key sent with was the chat's oldest message.)
	 */
	public static ArrayList<DatedEntry> getMessagesForNumber(String number)
	{
		ArrayList<DatedEntry> entries = new ArrayList<DatedEntry>();
		// Keys are stored and looked up through userName, so "00123" and "123" find the same keys.
		// Only keys not yet expired are returned.
		Cursor c = db().rawQuery("SELECT Key, Expiry FROM SecureChatKeys WHERE UserExt=? AND Expiry>? ORDER BY Expiry DESC",
				new String[] { userName(number), now() });
		try
		{
			while (c.moveToNext())
			{
				DatedEntry entry = new DatedEntry();
				entry.setName(c.getString(0));
				entry.setDate(parseDate(c.getString(1)));
				entries.add(entry);
			}
		}
		finally
		{
			c.close();
		}
		return entries.isEmpty() ? null : entries;
	}

	private static Date parseDate(String text)
	{
		if (text == null)
		{
			return null;
		}
		try
		{
			// Text in another form gives null instead of an exception.
			return dbDateFormat().parse(text);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	public static long getGreatestHeaderId()
	{
		// MAX over an empty table is NULL, which queryLong maps to -1 and Math.max turns into 0.
		return Math.max(0, queryLong("SELECT MAX(HeaderId) FROM HeaderId"));
	}

	public static void updateGreatestHeaderId(long headerId)
	{
		// Only a larger id replaces the stored one, so the table holds a single value that never
		// decreases.
		if (headerId > getGreatestHeaderId())
		{
			SQLiteDatabase db = db();
			db.delete("HeaderId", null, null);
			ContentValues values = new ContentValues();
			values.put("HeaderId", headerId);
			db.insert("HeaderId", null, values);
		}
	}

	/** Keeps a key the key server gave for the secure chat with a number, until it expires (it was stored as a text of the chat). */
	public static void addPendingMessage(String number, String text, Date expiry)
	{
		ContentValues values = new ContentValues();
		values.put("UserExt", userName(number));
		values.put("Key", text);
		// The expiry is written in the table's UTC text form, so getSecureChatKey and
		// getMessagesForNumber can compare it with now().
		values.put("Expiry", dbDateFormat().format(expiry));
		db().insert("SecureChatKeys", null, values);
	}

	// ---------------------------------------------------------------------------------------------
	// Chats, groups and secure chat

	public static long getChatIdByGroupNumber(String number)
	{
		return chatIdFor(number, null, false);
	}

	/**
	 * The chat of a conversation, created when it does not exist yet. A number names the
	 * conversation its messages are stored under (DbMessage's form, e.g. "00" + user ext).
	 */
	public static long getConversationItemId(String number)
	{
		// Addresses that are not e-mail addresses are put in dialling form first, so a number's
		// chat is keyed by that form.
		if (com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity.isNotValidEmail(number))
		{
			number = CallSignaling.callState.formatForDialing(number);
		}
		return chatIdFor(number, null, true);
	}

	public static long getPendingChatId(String number)
	{
		return chatIdFor(number, null, false);
	}

	public static String toChatId(String number)
	{
		return String.valueOf(getChatIdByGroupNumber(number));
	}

	/** Removes a chat and the messages of its group; false when there was no such chat. */
	public static boolean deleteChatFromDb(long chatId)
	{
		// The messages go first, found through the chat's group; the Groups row itself stays.
		long groupId = queryLong("SELECT GroupID FROM Chats WHERE _id=?", String.valueOf(chatId));
		if (groupId >= 0)
		{
			db().delete("Messages", "GroupID=?", new String[] { String.valueOf(groupId) });
		}
		return db().delete("Chats", "_id=?", new String[] { String.valueOf(chatId) }) > 0;
	}

	public static void deleteAllChats()
	{
		SQLiteDatabase db = db();
		db.delete("Messages", null, null);
		db.delete("Chats", null, null);
	}

	/** Recounts every chat's new text messages and voicemails from its messages. */
	public static void updateChats()
	{
		// Recounts from Is_New and the incoming directions, replacing whatever the counters kept
		// by saveMessage hold. Both parameters are the voicemail type code, used for the != test
		// and the = test.
		db().execSQL("UPDATE Chats SET NewTextMessages=(SELECT COUNT(*) FROM Messages WHERE Messages.GroupID=Chats.GroupID AND Is_New=1 AND "
				+ INCOMING + " AND Type!=?), NewVoicemails=(SELECT COUNT(*) FROM Messages WHERE Messages.GroupID=Chats.GroupID AND Is_New=1 AND "
				+ INCOMING + " AND Type=?)", new Object[] { (int) MessageType.VoiceMail.getCode(), (int) MessageType.VoiceMail.getCode() });
	}

	private static void updateChat(long chatId, String column, Object value)
	{
		ContentValues values = new ContentValues();
		values.put(column, String.valueOf(value));
		db().update("Chats", values, "_id=?", new String[] { String.valueOf(chatId) });
	}

	public static void updateChatDate(long chatId, String date)
	{
		updateChat(chatId, "Date", date);
	}

	public static void updateChatFromLabel(long chatId, String label)
	{
		updateChat(chatId, "FromLabel", label);
	}

	public static void updateChatLatestSeen(long chatId, String date)
	{
		updateChat(chatId, "LatestSeenReceived", date);
	}

	/** When the other side last saw the conversation of this group (its seen message), or null. */
	public static String getChatLastSeen(long groupId)
	{
		return queryString("SELECT LatestSeenReceived FROM Chats WHERE GroupID=?", String.valueOf(groupId));
	}

	/** Adds delta to the chat's count of new text messages; the count does not go below 0. */
	public static void updateChatNewTextMessages(long chatId, int delta)
	{
		// MAX(0, ...) keeps a negative delta from making the count negative; for example, 2 plus
		// -5 gives 0.
		db().execSQL("UPDATE Chats SET NewTextMessages=MAX(0, IFNULL(NewTextMessages,0)+?) WHERE _id=?", new Object[] { delta, chatId });
	}

	public static void updateChatNewVoicemails(long chatId, int delta)
	{
		db().execSQL("UPDATE Chats SET NewVoicemails=MAX(0, IFNULL(NewVoicemails,0)+?) WHERE _id=?", new Object[] { delta, chatId });
	}

	public static void updateChatUnsentMessages(long chatId, int count, boolean useSms)
	{
		ContentValues values = new ContentValues();
		values.put("UnsentMessages", count);
		values.put("UseSMS", useSms ? 1 : 0);
		db().update("Chats", values, "_id=?", new String[] { String.valueOf(chatId) });
	}

	/** Marks the chat with a user (addressed by user ext or "00" + user ext) to get our profile details again. */
	public static void markMetaDataPending(long userExt)
	{
		ContentValues values = new ContentValues();
		values.put("NewMetaDataSent", 0);
		// Both address forms are matched, the bare user ext and the one with "00" in front.
		db().update("Chats", values, "GroupID IN (SELECT _id FROM Groups WHERE Number=? OR Number=?)",
				new String[] { String.valueOf(userExt), "00" + userExt });
	}

	public static void markMetaDataNeedsToBeSent()
	{
		ContentValues values = new ContentValues();
		values.put("NewMetaDataSent", 0);
		db().update("Chats", values, null, null);
	}

	public static boolean isChatPrivate(String number)
	{
		// An address without a chat gives -1, so it counts as not private.
		return queryLong("SELECT Chats.IsPrivate FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND Groups.Number=?", number) == 1;
	}

	/** Sets the chat's private flag; create makes the chat when it does not exist. */
	public static void updateChatPrivate(String number, boolean isPrivate, boolean create)
	{
		long chatId = chatIdFor(number, null, create);
		// Without create, an address with no chat changes nothing.
		if (chatId >= 0)
		{
			updateChat(chatId, "IsPrivate", isPrivate ? 1 : 0);
		}
	}

	public static int getChatTtlDuration(String number)
	{
		// No chat gives -1, which is clamped to 0, meaning no time to live.
		return (int) Math.max(0, queryLong("SELECT Chats.TTLDuration FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND Groups.Number=?", number));
	}

	public static void updateTtlDuration(String number, int ttl)
	{
		// Creates the chat when it is missing, so setting a time to live for a new address makes
		// its chat.
		long chatId = chatIdFor(number, null, true);
		updateChat(chatId, "TTLDuration", ttl);
	}

	public static String getGroupPermissions(long chatId)
	{
		String permissions = queryString("SELECT UserPermissions FROM Chats WHERE _id=?", String.valueOf(chatId));
		// A missing chat and NULL permissions both give "", which isGroupAddress reads as no
		// group.
		return permissions == null ? "" : permissions;
	}

	/** The permissions of the group a number names, or of the group by its name (the chat screen's activeConversationId). */
	public static String getGroupPermissions(String number)
	{
		String permissions = queryString("SELECT Chats.UserPermissions FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND (Groups.Number=? OR Chats.PrettyName=?)",
				number, number);
		return permissions == null ? "" : permissions;
	}

	public static boolean isContactActive(long chatId)
	{
		return exists("SELECT _id FROM Chats WHERE _id=?", String.valueOf(chatId));
	}

	public static int getUnreadCount(long chatId)
	{
		Cursor c = db().rawQuery("SELECT IFNULL(NewTextMessages,0)+IFNULL(NewVoicemails,0) FROM Chats WHERE _id=?",
				new String[] { String.valueOf(chatId) });
		try
		{
			return c.moveToFirst() ? c.getInt(0) : 0;
		}
		finally
		{
			c.close();
		}
	}

	/** New text messages and voicemails over all chats. */
	public static int getNewMessageTotal()
	{
		// The outer IFNULL gives 0 when there are no chats at all.
		return (int) queryLong("SELECT IFNULL(SUM(IFNULL(NewTextMessages,0)+IFNULL(NewVoicemails,0)),0) FROM Chats");
	}

	public static int getGroupId(String number)
	{
		return (int) groupIdFor(number, false);
	}

	/** The user exts of a group's members: the senders kept on the group's messages. */
	public static List<String> getGroupUserExts(int groupId)
	{
		List<String> exts = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT DISTINCT Reference2 FROM Messages WHERE GroupID=? AND Reference2 IS NOT NULL AND Reference2!=''",
				new String[] { String.valueOf(groupId) });
		try
		{
			// Senders stored with the "00" prefix come out as bare user exts.
			while (c.moveToNext())
				exts.add(userName(c.getString(0)));
		}
		finally
		{
			c.close();
		}
		return exts;
	}

	/** Whether a conversation address names a group (it has group permissions set). */
	public static boolean isGroupAddress(String number)
	{
		return getGroupPermissions(number).length() > 0;
	}

	/** Whether a user ext, bare or with the "00" prefix, addresses a group. */
	public static boolean getGroupIdByNumber(long number)
	{
		// Tries both address forms, since a chat may be stored under either.
		return isGroupAddress(String.valueOf(number)) || isGroupAddress("00" + number);
	}

	/** The id of the group an address names, "" when it is no group. */
	public static String getGroupIdByNumber(String number)
	{
		return isGroupAddress(number) ? String.valueOf(groupIdFor(number, false)) : "";
	}

	/** The name of the group with this id. */
	public static String getGroupName(String groupId)
	{
		return queryString("SELECT PrettyName FROM Chats WHERE GroupID=?", groupId);
	}

	private static String getChatName(String number)
	{
		return queryString("SELECT Chats.PrettyName FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND Groups.Number=?", number);
	}

	public static String getGroupDisplayName(String number)
	{
		// "" for a chat with one person, whose screen shows the contact's name instead
		String name = getChatName(number);
		return name == null ? "" : name;
	}

	public static String getGroupToken(String number)
	{
		return queryString("SELECT Chats.FromLabel FROM Chats, Groups WHERE Chats.GroupID=Groups._id AND Groups.Number=?", number);
	}

	/** The secure chat of a user is the conversation "00" + user ext marked private. */
	public static void createSecureChat(String number, String prettyName)
	{
		long chatId = chatIdFor(number, prettyName, true);
		// The chat is marked private after it is made, and also when it already existed.
		updateChat(chatId, "IsPrivate", 1);
	}

	public static void saveSecureChat(String number)
	{
		createSecureChat(number, null);
	}

	public static void resetSecureChat(String number)
	{
		// Never creates a chat just to clear its flag.
		updateChatPrivate(number, false, false);
	}

	/**
	 * The key the key server gave for the chat, kept as its timed entry: the last one listed, the
	 * same DataMessageUploader encrypts with.
	 */
	public static String getSecureChatKey(String number)
	{
		// the last of getMessagesForNumber's list, read without building the list
		return queryString("SELECT Key FROM SecureChatKeys WHERE UserExt=? AND Expiry>? ORDER BY Expiry ASC LIMIT 1", userName(number), now());
	}

	public static boolean isBlocked(String number)
	{
		String blocked = UserSettingsStore.getString(SettingKey.BlockUser);
		// BlockUser is a comma-separated list. Wrapping both sides in commas makes the match
		// exact, so "12" does not match inside "123".
		return blocked != null && number != null && ("," + blocked + ",").contains("," + number + ",");
	}

	// ---------------------------------------------------------------------------------------------
	// Contacts, numbers, aliases and users

	public static boolean ignoreAppUsers = false;
	public static Map<String, String> systemContactNames = new HashMap<String, String>();
	public static Map<String, String> contactNames = new HashMap<String, String>();
	public static Map<String, Long> contactIdCache = new HashMap<String, Long>();
	public static Map<String, String> contactNameCache = new HashMap<String, String>();
	public static Map<String, Long> longCache = new HashMap<String, Long>();

	public static String getCachedString(String number)
	{
		return contactNames.get(number);
	}

	public static Long getCachedLong(String number)
	{
		return longCache.get(number);
	}

	public static void clearLongCache()
	{
		longCache.clear();
	}

	public static Long getCachedContactId(String number)
	{
		return contactIdCache.get(number);
	}

	public static String getCachedContactName(String number)
	{
		return contactNameCache.get(number);
	}

	/** Only the digits of a text. */
	public static String toDigits(String text)
	{
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** A conversation address to the user ext it names: digits only, without the "00" prefix. */
	public static String userName(String address)
	{
		String digits = toDigits(address);
		// Strips every leading "00" pair; for example, "00 123" gives "123" and "0000123" gives
		// "123".
		while (digits.startsWith("00"))
		{
			digits = digits.substring(2);
		}
		return digits;
	}

	public static String cleanPhoneNumber(String number)
	{
		// A '+' is kept wherever it stands, not only at the start.
		return number == null ? "" : number.replaceAll("[^0-9+]", "");
	}

	public static String trimNumber(String number)
	{
		return number == null ? "" : number.trim();
	}

	public static String sanitizePastedText(String text)
	{
		return text == null ? "" : text.trim();
	}

	public static String normalizeFilterText(String text)
	{
		return text == null ? "" : text.trim().toLowerCase(Locale.getDefault());
	}

	/** A user ext as a conversation address; 0 or less is no user and gives "". */
	public static String formatNumber(long userExt)
	{
		return userExt > 0 ? "00" + userExt : "";
	}

	public static String formatNumber(String number)
	{
		String userExt = userName(number);
		// Goes through userName, so "0012" and "12" both give "0012", and an address without
		// digits gives "".
		return userExt.length() == 0 ? "" : "00" + userExt;
	}

	public static String formatTelNumber(String number)
	{
		return cleanPhoneNumber(number);
	}

	/**
	 * A phone number in international form without "+": local numbers get the country code of
	 * the settings, leading "+" or "00" are removed.
	 */
	public static String normalizeNumber(String number)
	{
		String clean = cleanPhoneNumber(number);
		// Order matters: "+" and "00" are international prefixes and are removed before a single
		// leading "0" is read as local. For example, with country code 44, "07700 900123" gives
		// "447700900123".
		if (clean.startsWith("+"))
		{
			return clean.substring(1);
		}
		if (clean.startsWith("00"))
		{
			return clean.substring(2);
		}
		if (clean.startsWith("0"))
		{
			return UserSettingsStore.getInt(SettingKey.CountryCode) + clean.substring(1);
		}
		return clean;
	}

	public static String toLocalNumber(String number)
	{
		String international = normalizeNumber(number);
		String country = String.valueOf(UserSettingsStore.getInt(SettingKey.CountryCode));
		// For example, with country code 44, "+447700900123" gives "07700900123", while numbers of
		// other countries stay international.
		return international.startsWith(country) ? "0" + international.substring(country.length()) : international;
	}

	/** The address-book contact of an app user's number, or -1. */
	public static long parseNodeNumber(String number)
	{
		return getContactIdByNumber(number);
	}

	private static long nodeNumber(String number)
	{
		String digits = userName(number);
		return digits.length() == 0 ? -1 : Long.parseLong(digits);
	}

	public static long getCanonicalNumber(long number)
	{
		long userExt = getUserExtForAlias(number);
		return userExt > 0 ? userExt : number;
	}

	/** Service numbers: the hidden "999" ranges and short codes, which have no contact. */
	public static boolean isSpecialNumber(String number)
	{
		if (number == null || number.length() == 0)
		{
			return false;
		}
		// Besides the 999 ranges, any all-digit text of up to five digits counts as a short code.
		return number.startsWith("999") || number.startsWith("00999") || number.startsWith("+999") || number.startsWith("#999")
				|| (number.matches("[0-9]+") && number.length() <= 5);
	}

	/**
	 * Takes the country code of the settings from an international number: the longest of its first
	 * one to three digits that is a known calling code.
	 */
	public static void setCountryCodeFromNumber(Activity activity, String number)
	{
		List<String> codes = new ArrayList<String>();
		new CountryCodeLoader().loadCountryCodes(activity, codes, new ArrayList<String>(), new ArrayList<String>(), "");
		String digits = normalizeNumber(number);
		// Tries the longest prefix first and always leaves at least one digit over. For
		// "447700900123" it tests "447", then "44", and stops at the first one listed with or
		// without "+". No match leaves the setting unchanged.
		for (int length = Math.min(3, digits.length() - 1); length >= 1; length--)
		{
			String code = digits.substring(0, length);
			if (codes.contains(code) || codes.contains("+" + code))
			{
				UserSettingsStore.setInt(SettingKey.CountryCode, Integer.parseInt(code));
				return;
			}
		}
	}

	// Aliases

	public static void addAlias(long alias, long userExt)
	{
		SQLiteDatabase db = db();
		// Each alias maps to one user ext: the alias's old mapping is removed first.
		db.delete("Aliass", "Alias=?", new String[] { String.valueOf(alias) });
		ContentValues values = new ContentValues();
		values.put("Alias", alias);
		values.put("UserExt", userExt);
		db.insert("Aliass", null, values);
	}

	/** The alias of a user ext, or the user ext itself when it has none. */
	public static long getAliasForUserExt(long userExt)
	{
		// When a user ext has several aliases, the first row SQLite returns wins.
		long alias = queryLong("SELECT Alias FROM Aliass WHERE UserExt=?", String.valueOf(userExt));
		return alias < 0 ? userExt : alias;
	}

	/** The user ext of an alias, or the alias itself when it is none. */
	public static long getUserExtForAlias(long alias)
	{
		long userExt = queryLong("SELECT UserExt FROM Aliass WHERE Alias=?", String.valueOf(alias));
		return userExt < 0 ? alias : userExt;
	}

	public static String lookupUserExt(String number)
	{
		// An address without digits becomes -1, and with no alias row for it the result is "-1".
		return String.valueOf(getUserExtForAlias(nodeNumber(number)));
	}

	// Friendly names

	public static void updateFriendlyName(String userExt, String friendlyName)
	{
		SQLiteDatabase db = db();
		// Deleting before inserting keeps one friendly name per user ext.
		db.delete("FriendlyNames", "UserExt=?", new String[] { userExt });
		ContentValues values = new ContentValues();
		values.put("UserExt", userExt);
		values.put("FriendlyName", friendlyName);
		db.insert("FriendlyNames", null, values);
	}

	public static String getFriendlyName(String userExt)
	{
		return queryString("SELECT FriendlyName FROM FriendlyNames WHERE UserExt=?", userExt);
	}

	/**
	 * The key ids of secure chats by number, as the key exchange hands them on; apart from the
	 * friendly names, which show as the number's name.
	 */
	private static final Map<String, String> keyIds = new ConcurrentHashMap<String, String>();

	public static void putDisplayName(String number, String name)
	{
		// A ConcurrentHashMap lets different threads read and write it, but a null number or name
		// throws.
		keyIds.put(number, name);
	}

	public static String getCachedName(String number)
	{
		return keyIds.get(number);
	}

	public static void removeCachedName(String number)
	{
		keyIds.remove(number);
	}

	public static boolean isLoaded(String number)
	{
		return getCachedName(number) != null;
	}

	// App users

	public static void addNumberToAppUsers(String number)
	{
		String normalized = normalizeNumber(number);
		// Stored in normalizeNumber's international form, and a number that is already known is
		// not inserted twice.
		if (normalized.length() == 0 || isAppUser(normalized))
		{
			return;
		}
		ContentValues values = new ContentValues();
		values.put("Number", normalized);
		values.put("Date", now());
		values.put("Status", 0);
		db().insert("Horizon_Users", null, values);
	}

	public static boolean isAppUser(String number)
	{
		if (number == null || number.length() == 0)
		{
			return false;
		}
		// Normalizes before the lookup, so any written form of a number matches the stored one.
		return exists("SELECT _id FROM Horizon_Users WHERE Number=?", normalizeNumber(number));
	}

	/** Online status (1 online, 0 offline) of an app user, with the time it was seen. */
	public static void updateUserStatus(String number, int status)
	{
		ContentValues values = new ContentValues();
		values.put("Status", status);
		values.put("Date", now());
		// Unknown numbers match no row and are not added here.
		db().update("Horizon_Users", values, "Number=?", new String[] { normalizeNumber(number) });
	}

	public static List<String> getAppUsers()
	{
		List<String> users = new ArrayList<String>();
		Cursor c = db().rawQuery("SELECT Number FROM Horizon_Users ORDER BY _id", null);
		try
		{
			while (c.moveToNext())
			{
				users.add(c.getString(0));
			}
		}
		finally
		{
			c.close();
		}
		return users;
	}

	/** When an app user was last seen and its status; null when the number is no app user. */
	public static DateEntry getLastSeen(String number)
	{
		Cursor c = db().rawQuery("SELECT Date, Status FROM Horizon_Users WHERE Number=?", new String[] { normalizeNumber(number) });
		try
		{
			if (!c.moveToFirst())
			{
				return null;
			}
			Calendar calendar = null;
			// A date that does not parse leaves the calendar null, which callers check for.
			Date date = parseDate(c.getString(0));
			if (date != null)
			{
				calendar = Calendar.getInstance();
				calendar.setTime(date);
			}
			return new DateEntry(calendar, c.getInt(1));
		}
		finally
		{
			c.close();
		}
	}

	public static DateEntry getLastSeen(long number)
	{
		return getLastSeen(String.valueOf(number));
	}

	/** The latest seen of several numbers of one contact. */
	public static DateEntry getLastSeen(String[] numbers)
	{
		DateEntry latest = null;
		for (String number : numbers)
		{
			DateEntry entry = getLastSeen(number);
			// Entries without a date are skipped, so the result is null when none of the numbers
			// has a dated entry.
			if (entry != null && entry.getCalendar() != null
					&& (latest == null || latest.getCalendar() == null || entry.getCalendar().after(latest.getCalendar())))
			{
				latest = entry;
			}
		}
		return latest;
	}

	public static DateEntry findFirstValidUser(String[] numbers)
	{
		for (String number : numbers)
		{
			// The first number that is an app user wins, whatever its date.
			DateEntry entry = getLastSeen(number);
			if (entry != null)
			{
				return entry;
			}
		}
		// No user found: an entry without a calendar, as MessagesActivity reads it (isAuthorized,
		// showStoredDate)
		return new DateEntry(null, 0);
	}

	public static boolean isAppUserByContactId(long contactId)
	{
		for (String number : getPhoneNumbers(contactId))
		{
			if (isAppUser(number))
			{
				return true;
			}
		}
		return false;
	}

	// System contacts

	private static ContentResolver resolver()
	{
		return getContext().getContentResolver();
	}

	private static List<String> getPhoneNumbers(long contactId)
	{
		List<String> numbers = new ArrayList<String>();
		Cursor c = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (c != null)
		{
			try
			{
				while (c.moveToNext())
				{
					numbers.add(c.getString(0));
				}
			}
			finally
			{
				c.close();
			}
		}
		return numbers;
	}

	public static String getPhoneNumber(Long contactId)
	{
		List<String> numbers = getPhoneNumbers(contactId);
		return numbers.isEmpty() ? "" : numbers.get(0);
	}

	/** The address-book contact of a phone number, or -1. */
	public static long getContactIdByNumber(String number)
	{
		// Without init there is no context, so the lookup gives -1 instead of failing.
		if (number == null || number.length() == 0 || getContext() == null)
		{
			return -1;
		}
		// The first matching contact wins; the display name column is fetched but only the id is
		// read.
		Cursor c = resolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c == null)
		{
			return -1;
		}
		try
		{
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
		finally
		{
			c.close();
		}
	}

	public static String getContactIdFromNumber(String number)
	{
		return String.valueOf(getContactIdByNumber(number));
	}

	public static String getContactIdString(String number)
	{
		return String.valueOf(getContactIdByNumber(number));
	}

	public static String getStoredId(String number)
	{
		long id = getContactIdByNumber(number);
		// Unlike the methods around it, a missing contact gives "" here instead of "-1".
		return id < 0 ? "" : String.valueOf(id);
	}

	public static String getAccountIdForNumber(String number)
	{
		return String.valueOf(getContactIdByNumber(number));
	}

	public static String getUserIdByNumber(String number)
	{
		return String.valueOf(getUserExtForAlias(nodeNumber(number)));
	}

	/** A number's digits in international form, e.g. "+44 7700 900123" gives "447700900123"; "" when it has none. */
	public static String getNumericId(String number)
	{
		return normalizeNumber(number);
	}

	public static String getCallerIdByNumber(String number)
	{
		return getContactName(number, false);
	}

	public static String getDisplayNameByContactId(long contactId)
	{
		// The local Contacts table is asked first, and the address book only when it has no name.
		String name = queryString("SELECT DisplayName FROM Contacts WHERE ContactID=?", String.valueOf(contactId));
		if (name == null && getContext() != null)
		{
			Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.DISPLAY_NAME },
					ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
			if (c != null)
			{
				try
				{
					name = c.moveToFirst() ? c.getString(0) : null;
				}
				finally
				{
					c.close();
				}
			}
		}
		return name;
	}

	public static boolean isSystemContactById(long contactId)
	{
		return queryLong("SELECT IsSystemContact FROM Contacts WHERE ContactID=?", String.valueOf(contactId)) == 1;
	}

	public static String getUserSocialStatusByContactId(String contactId)
	{
		String status = queryString("SELECT SocialStatus FROM Contacts WHERE ContactID=?", contactId);
		return status == null ? "" : status;
	}

	public static boolean hasPhoneContact(Activity activity, String number)
	{
		return getContactIdByNumber(number) >= 0;
	}

	/**
	 * The name to show for an address: the address-book name, the friendly name the user gave,
	 * the group's name, else the number itself. withNumber appends the number to a found name.
	 */
	public static String getContactName(String number, boolean withNumber)
	{
		if (number == null)
		{
			return "";
		}
		String name = null;
		long contactId = getContactIdByNumber(number);
		if (contactId >= 0)
		{
			name = getDisplayNameByContactId(contactId);
		}
		if (name == null || name.length() == 0)
		{
			// Friendly names are keyed by the bare user ext, so the digits are taken and any "00"
			// prefix dropped first.
			name = getFriendlyName(userName(number));
		}
		if (name == null || name.length() == 0)
		{
			name = getChatName(number);
		}
		// A name equal to the number counts as no name, so withNumber never gives "123 (123)".
		if (name == null || name.length() == 0 || name.equals(number))
		{
			return number;
		}
		return withNumber ? name + " (" + number + ")" : name;
	}

	public static String getContactName(String number)
	{
		return getContactName(number, false);
	}

	public static String getDisplayName(String number, boolean withNumber)
	{
		return getContactName(number, withNumber);
	}

	public static String getDisplayName(String number)
	{
		return getContactName(number, false);
	}

	public static String getDisplayNameForNumber(String number)
	{
		return getContactName(number, false);
	}

	public static String getNonContactName(String number)
	{
		String name = getFriendlyName(userName(number));
		// Falls back to the address itself and never to an address-book name.
		return name == null || name.length() == 0 ? number : name;
	}

	/** Reads the address book's names by phone number into systemContactNames; rebuild clears them first. */
	public static void loadSystemContacts(boolean rebuild)
	{
		if (rebuild)
		{
			systemContactNames.clear();
		}
		Cursor c = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
		if (c == null)
		{
			return;
		}
		try
		{
			while (c.moveToNext())
			{
				if (c.getString(0) != null)
				{
					// Keys are normalized so that lookups can use normalizeNumber's form. A later
					// row with the same number overwrites an earlier name.
					systemContactNames.put(normalizeNumber(c.getString(0)), c.getString(1));
				}
			}
		}
		finally
		{
			c.close();
		}
	}

	/** Adds an address-book contact to the staging table (Contacts_New) of a rebuild. */
	public static void addContact(long contactId, String displayName, String sortName, boolean isAppUser)
	{
		ContentValues values = new ContentValues();
		values.put("ContactID", contactId);
		values.put("DisplayName", displayName);
		values.put("SortName", sortName);
		values.put("IsAppUser", isAppUser ? 1 : 0);
		values.put("IsSystemContact", 0);
		db().insert("Contacts_New", null, values);
	}

	/** Puts the staging table of a rebuild in place of Contacts. */
	public static void finishContactBuild()
	{
		// Clears isDirty, which isSyncing reports, once the staged contacts have replaced the live
		// table.
		ChatDatabaseHelper.replaceContactsTable(db());
		isDirty = false;
	}

	/** Updates one contact in Contacts (or in the staging table when toNewTable), inserting it when new. */
	public static void addOrUpdateContact(int contactId, String displayName, String sortName, boolean isAppUser, boolean toNewTable)
	{
		String table = toNewTable ? "Contacts_New" : "Contacts";
		ContentValues values = new ContentValues();
		values.put("DisplayName", displayName);
		values.put("SortName", sortName);
		values.put("IsAppUser", isAppUser ? 1 : 0);
		values.put("IsSystemContact", 0);
		// Updates first and inserts only when no row matched, so a ContactID is not added twice by
		// this method.
		if (db().update(table, values, "ContactID=?", new String[] { String.valueOf(contactId) }) == 0)
		{
			values.put("ContactID", contactId);
			db().insert(table, null, values);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Recent calls and call log

	private static final Set<Long> recentIds = new HashSet<Long>();

	/** Remembers a message id already handled, so a repeated delivery is recognised. */
	public static void addRecentId(long messageId)
	{
		synchronized (recentIds)
		{
			// Synchronized on the set itself, because HashSet has no locking of its own.
			recentIds.add(messageId);
		}
	}

	public static void saveRecentCall(CallRecord record)
	{
		ContentValues values = new ContentValues();
		values.put("Type", record.getSourceLabel());
		values.put("Number", record.getNumber());
		// Date is the column's CURRENT_TIMESTAMP ("yyyy-MM-dd HH:MM:SS"), the form the recents' hour
		// groups and a contact's call history compare with SQLite's date functions
		values.put("Duration", record.getDuration());
		values.put("Units", record.getUnits());
		values.put("Data_Used", record.getDataUsed());
		db().insert("Recent_Calls", null, values);
	}

	public static boolean removeRecentCall(String number)
	{
		return db().delete("Recent_Calls", "Number=?", new String[] { number }) > 0;
	}

	public static void setLastDialled(String number)
	{
		lastDialled = number;
	}

	// ---------------------------------------------------------------------------------------------
	// Stickers, styles, adverts and highlights

	/** A style set from the sticker store: its JSON in StickerSet, owned or not. */
	public static void addStyle(String setId, String json, boolean owned)
	{
		addOrUpdateStickerSet(setId, json, owned);
	}

	/** Sets one column of the Style row of a conversation, creating the row when the chat has none. */
	public static void addStyle(String number, String column, String value)
	{
		long chatId = chatIdFor(number, null, true);
		long styleId = queryLong("SELECT StyleID FROM Chats WHERE _id=?", String.valueOf(chatId));
		ContentValues values = new ContentValues();
		values.put(column, value);
		// A chat without a style (StyleID 0 or missing), or whose Style row is gone, gets a new
		// Style row, which is then linked to the chat.
		if (styleId <= 0 || db().update("Style", values, "_id=?", new String[] { String.valueOf(styleId) }) == 0)
		{
			styleId = db().insert("Style", null, values);
			updateChat(chatId, "StyleID", styleId);
		}
	}

	public static void addOrUpdateStickerSet(String setId, String json, boolean owned)
	{
		ContentValues values = new ContentValues();
		values.put("Owned", owned ? 1 : 0);
		// An empty JSON leaves the stored one untouched, and a new set starts as not downloaded.
		if (json != null && json.length() > 0)
		{
			values.put("JSON", json);
		}
		if (db().update("StickerSet", values, "SticketSetID=?", new String[] { setId }) == 0)
		{
			values.put("SticketSetID", setId);
			values.put("Downloaded", 0);
			db().insert("StickerSet", null, values);
		}
	}

	/**
	 * Uses the database handed in when there is one, else the helper's writable one; an unknown
	 * set id changes nothing.
	 */
	public static void setStickerDownloaded(String setId, boolean downloaded, SQLiteDatabase database)
	{
		ContentValues values = new ContentValues();
		values.put("Downloaded", downloaded ? 1 : 0);
		(database != null ? database : db()).update("StickerSet", values, "SticketSetID=?", new String[] { setId });
	}

	public static void setStickerSetOwned(String setId, boolean owned)
	{
		ContentValues values = new ContentValues();
		values.put("Owned", owned ? 1 : 0);
		db().update("StickerSet", values, "SticketSetID=?", new String[] { setId });
	}

	/** StickerSetAdapter: 1 when the set is owned. */
	public static int pendingMessages(String setId)
	{
		// -1 when the set is unknown.
		return (int) queryLong("SELECT Owned FROM StickerSet WHERE SticketSetID=?", setId);
	}

	/** StickerSetAdapter: 1 when the set is downloaded. */
	public static int pendingTimestamps(String setId)
	{
		return (int) queryLong("SELECT Downloaded FROM StickerSet WHERE SticketSetID=?", setId);
	}

	/** Stores a sticker's JSON; true when it was new. */
	public static boolean addOrUpdateSticker(String setId, String stickerId, String json)
	{
		ContentValues values = new ContentValues();
		values.put("JSON", json);
		// Returns false when an existing sticker was updated; a failed insert gives -1 and so also
		// false.
		if (db().update("Stickers", values, "fStickerSetID=? AND StickerIDinSet=?", new String[] { setId, stickerId }) > 0)
		{
			return false;
		}
		values.put("fStickerSetID", setId);
		values.put("StickerIDinSet", stickerId);
		return db().insert("Stickers", null, values) >= 0;
	}

	public static String getStickerJson(String setId, String stickerId)
	{
		return queryString("SELECT JSON FROM Stickers WHERE fStickerSetID=? AND StickerIDinSet=?", setId, stickerId);
	}

	public static void insertNewHighlight(NewItemPayload payload)
	{
		ContentValues values = new ContentValues();
		values.put("uiId", payload.getItemType());
		values.put("BadgeType", payload.getSubtype());
		values.put("Received", now());
		// Each call adds a row, so one uiId can have several highlights, and deleteUiHighlight
		// removes them all.
		db().insert("UI_Highlights", null, values);
	}

	public static void deleteUiHighlight(int uiId)
	{
		db().delete("UI_Highlights", "uiId=?", new String[] { String.valueOf(uiId) });
	}

	public static void clearBadgeCount()
	{
		db().delete("UI_Highlights", null, null);
	}

	/**
	 * An advert: a Messages row of type Advert holding the comment and the destination link, and
	 * its Adverts row (advert id, duration, balance and banner image).
	 */
	public static void writeAdvert(DateRecord record)
	{
		ContentValues message = new ContentValues();
		message.put("Direction", 0);
		message.put("Message", record.getTag());
		message.put("Type", (int) MessageType.Advert.getCode());
		message.put("Date", now());
		// Data2 takes the record's start time and Reference its label. The advert row below takes
		// the advert id from the record's end time.
		message.put("Data2", String.valueOf(record.getStartTime()));
		message.put("Status", 0);
		message.put("Is_New", 1);
		message.put("Reference", record.getLabel());
		long messageRowId = db().insert("Messages", null, message);
		ContentValues advert = new ContentValues();
		// fMessageID links the advert to its message, which deleteExpiredAdverts and
		// deleteAdvertByMessageId rely on.
		advert.put("fMessageID", messageRowId);
		advert.put("AdvertID", record.getEndTime());
		advert.put("Duration", record.getCount());
		advert.put("TotalBalance", record.getMaxCount());
		advert.put("CurrentBalance", record.getRemaining());
		advert.put("AdvertBanner", record.getLabel());
		db().insert("Adverts", null, advert);
	}

	public static void deleteExpiredAdverts()
	{
		String expired = "SELECT fMessageID FROM Adverts WHERE ExpirationDate<? OR CurrentBalance<=0";
		// The messages go first, because their ids are found through the Adverts rows that the
		// next statement deletes.
		db().execSQL("DELETE FROM Messages WHERE _id IN (" + expired + ")", new Object[] { now() });
		db().delete("Adverts", "ExpirationDate<? OR CurrentBalance<=0", new String[] { now() });
	}

	public static void deleteAdvertByMessageId(long messageRowId)
	{
		// The advert row goes first, then its message.
		db().delete("Adverts", "fMessageID=?", new String[] { String.valueOf(messageRowId) });
		deleteMessageById(messageRowId);
	}

	public static int getAdvertCountAboveMinBalance()
	{
		return (int) Math.max(0, queryLong("SELECT COUNT(*) FROM Adverts WHERE CurrentBalance>0"));
	}

	public static float getAdvertCurrentBalance(long advertId)
	{
		// queryLong reads the balance as a whole number, and a missing advert gives -1, which is
		// clamped to 0.
		return Math.max(0, queryLong("SELECT CurrentBalance FROM Adverts WHERE AdvertID=?", String.valueOf(advertId)));
	}

	public static void updateAdvertBalance(long advertId, int balance)
	{
		ContentValues values = new ContentValues();
		values.put("CurrentBalance", balance);
		values.put("BalanceUpdateTimestamp", now());
		db().update("Adverts", values, "AdvertID=?", new String[] { String.valueOf(advertId) });
	}

	public static int getFurthestExpiryAdvertMessageId(long advertId)
	{
		// The row id is narrowed to int; -1 when no advert has that id.
		return (int) queryLong("SELECT fMessageID FROM Adverts WHERE AdvertID=? ORDER BY ExpirationDate DESC LIMIT 1", String.valueOf(advertId));
	}

	public static void setPrivateFlag(int rowId, boolean isPrivate)
	{
		updateMessage(rowId, "Is_CarbonCopy", isPrivate ? 1 : 0);
	}

	// ---------------------------------------------------------------------------------------------
	// Bitmaps, avatars and pictures

	public static Bitmap createRoundedBitmap(Bitmap source)
	{
		if (source == null)
		{
			return null;
		}
		// Crops the centred square of the shorter side; for example, a 200x100 source draws its
		// pixels from x 50 to 150.
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, which leaves the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (source.getWidth() - size) / 2;
		int top = (source.getHeight() - size) / 2;
		canvas.drawBitmap(source, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	/** A box blur of the picture, for backgrounds behind a contact. */
	public static Bitmap blurBitmap(Activity activity, Bitmap source)
	{
		if (source == null)
		{
			return null;
		}
		// Blurs at an eighth of the size and scales back up, so the 5x5 box of radius 2 acts like
		// a much wider blur. Each side is at least 1 pixel for tiny images.
		int w = Math.max(1, source.getWidth() / 8);
		int h = Math.max(1, source.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
		int[] pixels = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] blurred = new int[w * h];
		int radius = 2;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -radius; dy <= radius; dy++)
				{
					for (int dx = -radius; dx <= radius; dx++)
					{
						// Out-of-range neighbours are clamped to the edge, so border pixels
						// repeat, and n is always 25.
						int xx = Math.min(w - 1, Math.max(0, x + dx));
						int yy = Math.min(h - 1, Math.max(0, y + dy));
						int p = pixels[yy * w + xx];
						a += Color.alpha(p);
						r += Color.red(p);
						g += Color.green(p);
						b += Color.blue(p);
						n++;
					}
				}
				blurred[y * w + x] = Color.argb(a / n, r / n, g / n, b / n);
			}
		}
		small.setPixels(blurred, 0, w, 0, 0, w, h);
		return Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
	}

	public static Bitmap addShadow(Bitmap source)
	{
		if (source == null)
		{
			return null;
		}
		// The margin is a twentieth of the width but at least 2 pixels, and the output grows by it
		// on every side.
		int margin = Math.max(2, source.getWidth() / 20);
		Bitmap output = Bitmap.createBitmap(source.getWidth() + 2 * margin, source.getHeight() + 2 * margin, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint shadow = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadow.setColor(Color.argb(96, 0, 0, 0));
		shadow.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
		// The shadow oval is pushed down by one extra margin, so it shows below the picture.
		canvas.drawOval(new RectF(margin, 2 * margin, margin + source.getWidth(), margin + source.getHeight()), shadow);
		canvas.drawBitmap(source, margin, margin, null);
		return output;
	}

	/** A round avatar with the initials of a name on a colour taken from the name. */
	public static Bitmap createInitialsAvatar(String name)
	{
		int size = 128;
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		String text = name == null ? "" : name.trim();
		// The hue comes from the name's hash, so the same name always gets the same colour; for
		// example, a hash of 725 gives hue 5.
		float[] hsv = { Math.abs(text.hashCode() % 360), 0.5f, 0.8f };
		paint.setColor(Color.HSVToColor(hsv));
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		StringBuilder initials = new StringBuilder();
		for (String part : text.split("\\s+"))
		{
			// At most two initials, from the first two non-empty words.
			if (part.length() > 0 && initials.length() < 2)
			{
				initials.append(Character.toUpperCase(part.charAt(0)));
			}
		}
		paint.setColor(Color.WHITE);
		paint.setTextSize(size / 2.5f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Centres the text vertically: the baseline sits half of ascent plus descent below the
		// middle.
		float y = size / 2f - (paint.descent() + paint.ascent()) / 2f;
		canvas.drawText(initials.toString(), size / 2f, y, paint);
		return output;
	}

	/** The contact's photo when the number is in the address book, else its initials. */
	public static Bitmap getAvatarForNumber(String number)
	{
		long contactId = getContactIdByNumber(number);
		Bitmap photo = contactId >= 0 ? readContactPhoto(contactId, true) : null;
		if (photo != null)
		{
			return createRoundedBitmap(photo);
		}
		return createInitialsAvatar(getContactName(number, false));
	}

	private static Bitmap readContactPhoto(long contactId, boolean highRes)
	{
		Uri uri = android.content.ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver(), uri, highRes);
		if (in == null)
		{
			return null;
		}
		try
		{
			// decodeStream gives null for data it cannot decode, and the stream is closed either
			// way.
			return BitmapFactory.decodeStream(in);
		}
		finally
		{
			try
			{
				in.close();
			}
			catch (java.io.IOException e)
			{
			}
		}
	}

	public static Bitmap getContactPhoto(Activity activity, long contactId, boolean highRes, boolean rounded)
	{
		Bitmap photo = readContactPhoto(contactId, highRes);
		return rounded ? createRoundedBitmap(photo) : photo;
	}

	public static Bitmap getContactPhoto(String number)
	{
		long contactId = getContactIdByNumber(number);
		return contactId < 0 ? null : readContactPhoto(contactId, false);
	}

	public static Bitmap loadContactPhoto(Activity activity, long contactId, boolean highRes, boolean rounded)
	{
		return getContactPhoto(activity, contactId, highRes, rounded);
	}

	public static Bitmap loadContactPhoto(Activity activity, long contactId)
	{
		return getContactPhoto(activity, contactId, true, false);
	}

	public static Bitmap getContactPicture(Activity activity, long contactId)
	{
		return getContactPhoto(activity, contactId, true, false);
	}

	public static String getPhotoUri(String number)
	{
		long contactId = getContactIdByNumber(number);
		if (contactId < 0)
		{
			return null;
		}
		Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts.PHOTO_URI },
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
		if (c == null)
		{
			return null;
		}
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	/** The file of a user's profile picture: ours from the settings screen, others' as downloaded. */
	public static File getProfilePicture(Activity activity, long userExt)
	{
		// The directory of imagesDir.
		String imagesDir = getContext().getDir("images", Context.MODE_PRIVATE).getPath() + "/" + UserSettingsStore.getLong(SettingKey.UserExt) + "/";
		// Our own picture has a fixed name. Other users' pictures try .png first and otherwise
		// return the .jpg path even when that file is absent, which toBitmap then treats as no
		// picture.
		if (userExt == UserSettingsStore.getLong(SettingKey.UserExt))
		{
			return new File(imagesDir + "profile_picture.png");
		}
		File png = new File(imagesDir + userExt + "_profile_picture.png");
		return png.exists() ? png : new File(imagesDir + userExt + "_profile_picture.jpg");
	}

	public static Bitmap toBitmap(File file)
	{
		return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static Bitmap loadProfilePicture(Activity activity, long userExt)
	{
		return toBitmap(getProfilePicture(activity, userExt));
	}

	/** The address-book photo when allowed, else the initials avatar of the contact's name. */
	public static Bitmap loadProfileBitmapDefault(Activity activity, long contactId, boolean fromPhoneBook, boolean rounded)
	{
		Bitmap photo = fromPhoneBook && contactId >= 0 ? getContactPhoto(activity, contactId, true, rounded) : null;
		if (photo == null)
		{
			// A negative contact id gives the avatar of an empty name: a coloured circle without
			// letters.
			photo = createInitialsAvatar(contactId >= 0 ? getDisplayNameByContactId(contactId) : "");
		}
		return photo;
	}

	/** The user's own profile picture, falling back to the contact's photo. */
	public static Bitmap loadProfileBitmapForUser(Activity activity, long contactId, boolean fromPhoneBook, boolean rounded, long userExt)
	{
		Bitmap picture = loadProfilePicture(activity, userExt);
		if (picture != null)
		{
			return rounded ? createRoundedBitmap(picture) : picture;
		}
		return loadProfileBitmapDefault(activity, contactId, true, rounded);
	}

	// ---------------------------------------------------------------------------------------------
	// Other

	/** The file path of a picked media item. */
	public static String getMediaPath(Activity activity, Uri uri)
	{
		if (uri == null)
		{
			return null;
		}
		// file: URIs carry the path directly. Other URIs ask the provider for its DATA column, and
		// a provider that gives no cursor falls back to the URI's path.
		if ("file".equals(uri.getScheme()))
		{
			return uri.getPath();
		}
		Cursor c = activity.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (c == null)
		{
			return uri.getPath();
		}
		try
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Media travel inline with the messages (there is no upload server): our profile picture is
	 * recorded as the one to send, and every chat is marked to get our details with its next
	 * message.
	 */
	public static void uploadMedia(Activity activity, long userExt, String path, String kind)
	{
		if (userExt == UserSettingsStore.getLong(SettingKey.UserExt))
		{
			// Only our own picture path is recorded; for other users just the chats are marked.
			UserSettingsStore.setString(SettingKey.ProfilePicturePath, path);
		}
		markMetaDataNeedsToBeSent();
	}

	/** As uploadMedia, for a changed status or friendly name (already in the settings) with an optional picture path. */
	public static void uploadAttachment(Activity activity, long userExt, Object attachment, String socialStatus, String friendlyName)
	{
		if (attachment != null)
		{
			uploadMedia(activity, userExt, String.valueOf(attachment), "CONTACT");
			return;
		}
		markMetaDataNeedsToBeSent();
	}

	public static void processEvent(int event)
	{
		logInfo(TAG, "Event " + event);
	}
}
