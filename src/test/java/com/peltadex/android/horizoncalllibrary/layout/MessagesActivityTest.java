package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;


import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.fcm.NotificationPreview;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.standin.StandIn;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat screen opened for a number as the program opens it (MainActivity.startAction). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MessagesActivityTest
{
    private static final String NUMBER = "+441234567";

    private static MessagesActivity open()
    {
	return open(NUMBER);
    }

    /** The chat opened, given the account's upload limit (without it every message is too big, status 6), with a text typed and sent. */
    private static MessagesActivity sent(String text)
    {
	MessagesActivity activity = open();
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putInt("MaxUploadMessageBytes", 1 << 20).commit();
	MessagesActivity.messageInput.setText(text);
	activity.findViewById(ViewIds.linearLayoutSendButton).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	return activity;
    }

    private static MessagesActivity open(String number)
    {
	// what the program's start gives a screen (MainActivity.initialize)
	Session.init(RuntimeEnvironment.getApplication());
	Strings.load(RuntimeEnvironment.getApplication());
	// as MainActivity.startAction(NUMBER, ActionType.MESSAGE, null, null) starts it
	MessagesActivity.setChatListener(ActionType.MESSAGE);
	Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagesActivity.class).putExtra("ARG_USEREXT", number);
	MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	return activity;
    }

    /** Status and conversation (GroupID) of the stored message whose column holds this value, or null. */
    private static long[] stored(String column, String value)
    {
	Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase()
		.rawQuery("SELECT Status, GroupID FROM Messages WHERE " + column + "=?", new String[] {value});
	try {
	    return c.moveToFirst() ? new long[] {c.getLong(0), c.getLong(1)} : null;
	} finally {
	    c.close();
	}
    }

    private static String storedReference(String message)
    {
	Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase()
		.rawQuery("SELECT Reference FROM Messages WHERE Message=?", new String[] {message});
	try {
	    return c.moveToFirst() ? c.getString(0) : null;
	} finally {
	    c.close();
	}
    }

    private static long messageCount()
    {
	Cursor c = ChatDatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM Messages", null);
	try {
	    c.moveToFirst();
	    return c.getLong(0);
	} finally {
	    c.close();
	}
    }

    /** Whether the open conversation's list holds a row whose column holds this value. */
    private static boolean listed(String column, String value)
    {
	ListAdapter adapter = MessagesActivity.messageList.getAdapter();
	for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
	    Cursor row = (Cursor) adapter.getItem(i);
	    if (value.equals(row.getString(row.getColumnIndex(column)))) {
		return true;
	    }
	}
	return false;
    }

    @Test
    public void sendingATypedTextStoresItListsItAndUploadsIt() throws Exception
    {
	sent("Hello from the chat screen");

	long[] row = stored("Message", "Hello from the chat screen");
	assertEquals(MessagesActivity.conversationId, row[1]);
	assertTrue(listed("Message", "Hello from the chat screen"));
	assertEquals("", MessagesActivity.messageInput.getText().toString());
	// stored pending (5); the uploader then marks it sent (0) or, with no node to take it, failed (4)
	for (int i = 0; i < 100 && stored("Message", "Hello from the chat screen")[0] == 5; i++) {
	    Thread.sleep(100);
	    shadowOf(Looper.getMainLooper()).idle();
	}
	assertEquals(4, stored("Message", "Hello from the chat screen")[0]);
    }

    @Test
    public void anEmptyMessageIsNotSent()
    {
	MessagesActivity activity = open();
	long stored = messageCount();
	MessagesActivity.messageInput.setText("");
	activity.findViewById(ViewIds.linearLayoutSendButton).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertEquals(stored, messageCount());
    }

    @Test
    public void receivedTextForTheOpenConversationIsSavedAndListed() throws Exception
    {
	open();
	// the account's upload limit, which the envelope reader applies to each segment
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putInt("MaxUploadMessageBytes", 1 << 20).commit();
	byte[] envelope = new MessageEnvelope("441234567", Arrays.asList(
		new Packet(MessageType.Text.getCode(), "Hello from the other side".getBytes("UTF-8"))), true).getRawBytes();
	// as MyFcmListenerService hands a pushed message with its payload to the registration task
	PushDataV2 push = new PushDataV2(77L, 441234567L, 261214093005L, 6L, 7L, 1, 0, "");
	push.setEncodedData(Base64.encodeToString(new PayloadDecoder().encode(envelope), Base64.DEFAULT));
	push.setFileSize(push.getDecodedData().length);
	push.setMiniHeader(new MiniHeader(8, 2660146828L));
	new RegistrationTask().processPushMessage(push, false, new NotificationPreview());
	shadowOf(Looper.getMainLooper()).idle();

	// found by its message id: the envelope's segment comes back with the 5 header bytes
	// Packet.getLength counts kept as trailing data
	long[] row = stored("MessageId", "6");
	assertEquals(MessagesActivity.conversationId, row[1]);
	assertTrue(listed("MessageId", "6"));
    }

    /** As the registration task hands on a pushed typing (1) or seen (0) message from 441234567. */
    private static void pushTypingOrSeen(byte typing, long messageId) throws Exception
    {
	byte[] envelope = new MessageEnvelope("441234567", Arrays.asList(
		new Packet(MessageType.TypingOrSeen.getCode(), new byte[] {typing})), true).getRawBytes();
	// the node's header id, yyMMddHHmmss of now: an indicator older than 5 s is not shown
	long headerId = Long.parseLong(new java.text.SimpleDateFormat("yyMMddHHmmss", java.util.Locale.US).format(new java.util.Date()));
	PushDataV2 push = new PushDataV2(77L, 441234567L, headerId, messageId, messageId, 1, 0, "");
	push.setEncodedData(Base64.encodeToString(new PayloadDecoder().encode(envelope), Base64.DEFAULT));
	push.setFileSize(push.getDecodedData().length);
	push.setMiniHeader(new MiniHeader(8, 2660146828L));
	new RegistrationTask().processPushMessage(push, false, new NotificationPreview());
	shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOtherSidesTypingAndSeenShowOnTheOpenChat() throws Exception
    {
	sent("are you there?");

	pushTypingOrSeen((byte) 1, 11L);
	assertEquals(Strings.typingText + " ...", MessagesActivity.contactNameView.getText().toString());
	// seen: the chat keeps when, and its title says it while the text awaits its receipt
	pushTypingOrSeen((byte) 0, 12L);
	assertTrue(MessagesActivity.contactNameView.getText().toString().startsWith(Strings.lastSeenLabel + " "));
    }

    @Test
    public void backClosesTheOpenOptionsThenLeavesTheChat()
    {
	MessagesActivity activity = open();
	activity.onBackPressed();
	activity.onBackPressed();
	assertTrue(activity.isFinishing());
    }

    @Test
    public void theTimedMessageMenuNamesItsChoices()
    {
	MessagesActivity activity = open();
	TextView fifteenSeconds = activity.findViewById(ViewIds.buttonTimedMessage1).findViewById(ViewIds.textViewTimedMessage);
	assertEquals(activity.getString(StringResourceIds.Text_15_Seconds), fifteenSeconds.getText().toString());
    }

    /** The start screen under the chat, as the launcher opens it for a configured install. */
    private static void startScreen()
    {
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putBoolean("HasSeenWelcomeScreen", true).putBoolean("AlreadyConfigured", true)
		.putInt("MaxUploadMessageBytes", 1 << 20).commit();
	Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    @Test
    public void aFilePickedFromTheChatIsSentAsAFileMessage() throws Exception
    {
	startScreen();
	// a file manager on the phone, which the chat's chooser offers
	ResolveInfo files = new ResolveInfo();
	files.activityInfo = new ActivityInfo();
	files.activityInfo.packageName = "files";
	files.activityInfo.name = "Files";
	shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
		new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), files);
	MessagesActivity activity = open();
	activity.findViewById(ViewIds.buttonMessagingAttachmentMenu).performClick();
	activity.findViewById(ViewIds.buttonAttachmentSendFile).performClick();
	Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
	assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

	File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
	try (FileOutputStream out = new FileOutputStream(picked)) {
	    out.write("some notes".getBytes("UTF-8"));
	}
	shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
	assertEquals("notes.txt", MessagesActivity.filePreview.getText().toString());
	activity.findViewById(ViewIds.linearLayoutSendButton).performClick();
	shadowOf(Looper.getMainLooper()).idle();

	long[] row = stored("Reference", picked.getPath());
	assertEquals(MessagesActivity.conversationId, row[1]);
	// the uploader reloads the list once its send ends
	for (int i = 0; i < 100 && !listed("Type", String.valueOf(MessageType.Binary.getCode())); i++) {
	    Thread.sleep(100);
	    shadowOf(Looper.getMainLooper()).idle();
	}
	assertTrue(listed("Type", String.valueOf(MessageType.Binary.getCode())));
	assertEquals(View.GONE, MessagesActivity.filePreview.getVisibility());
    }

    @Test
    public void holdingTheRecordButtonStartsAVoiceMessage()
    {
	startScreen();
	MessagesActivity activity = open();
	View record = activity.findViewById(ViewIds.buttonAttachmentVoicemail);
	record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	record.performLongClick();
	shadowOf(Looper.getMainLooper()).idle();
	// the recording's file is made in the outbox, named for this chat
	assertTrue(MessagesActivity.messageKey.endsWith("_00441234567.spx"));
	assertTrue(new File(MediaStorage.getOutboxDir(), MessagesActivity.messageKey).exists());
    }

    @Test
    public void aPictureWithACaptionIsSentFromTheChat() throws Exception
    {
	startScreen();
	ResolveInfo gallery = new ResolveInfo();
	gallery.activityInfo = new ActivityInfo();
	gallery.activityInfo.packageName = "gallery";
	gallery.activityInfo.name = "Gallery";
	shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
		new Intent(Intent.ACTION_GET_CONTENT).setType("image/* video/*"), gallery);
	MessagesActivity activity = open();
	activity.findViewById(ViewIds.buttonMessagingAttachmentMenu).performClick();
	activity.findViewById(ViewIds.buttonAttachmentGallery).performClick();
	Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;

	File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "beach.jpg");
	try (FileOutputStream out = new FileOutputStream(photo)) {
	    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
	}
	shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	Intent caption = shadowOf(activity).getNextStartedActivity();
	CaptionMediaActivity captionScreen = Robolectric.buildActivity(CaptionMediaActivity.class, caption).setup().get();
	((EditText) captionScreen.findViewById(ViewIds.editTextMediaCaption)).setText("At the beach");
	captionScreen.findViewById(ViewIds.imageButtonSendMedia).performClick();
	shadowOf(Looper.getMainLooper()).idle();

	assertTrue(captionScreen.isFinishing());
	// sent into the chat, not handed to the quick-share contact chooser
	for (Intent next; (next = shadowOf(captionScreen).getNextStartedActivity()) != null;) {
	    assertFalse(next.getComponent() != null && QuickContactChooserActivity.class.getName().equals(next.getComponent().getClassName()));
	}
	long[] row = stored("Message", "At the beach");
	assertEquals(MessagesActivity.conversationId, row[1]);
	assertEquals(photo.getPath(), storedReference("At the beach"));
	assertFalse(stored("Type", String.valueOf(MessageType.Jpeg.getCode())) == null);
    }

    @Test
    public void anEmailRowIsDrawnAndATapOpensTheEmail()
    {
	startScreen();
	MessagesActivity activity = open("ann@example.com");
	MessagesActivity.messageInput.setText("See you at noon");
	activity.findViewById(ViewIds.linearLayoutSendButton).performClick();
	shadowOf(Looper.getMainLooper()).idle();
	assertTrue(listed("Type", String.valueOf(MessageType.EmailTo.getCode())));

	// the list draws the row; a tap on it opens the e-mail
	View row = null;
	for (int i = 0; row == null && i < MessagesActivity.messageList.getChildCount(); i++) {
	    row = MessagesActivity.messageList.getChildAt(i).findViewById(ViewIds.linearLayoutRow);
	}
	row.performClick();
	Intent email = shadowOf(activity).getNextStartedActivity();
	assertEquals(ViewEmailActivity.class.getName(), email.getComponent().getClassName());
	assertEquals("See you at noon", email.getStringExtra("ExtraBody"));
    }

    @Test
    public void aNumberInATextIsTappedToCallIt()
    {
	MessagesActivity activity = sent("Call me on 07700900123\ntonight");

	// the row shows the text with the number as a link; a tap on it opens the call screen for it
	Spanned text = null;
	for (int i = 0; text == null && i < MessagesActivity.messageList.getChildCount(); i++) {
	    TextView message = MessagesActivity.messageList.getChildAt(i).findViewById(ViewIds.textViewMessage);
	    if (message != null && message.getText().toString().equals("Call me on 07700900123\ntonight")) {
		text = (Spanned) message.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
	    }
	}
	Intent call = shadowOf(activity).getNextStartedActivity();
	assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
	assertEquals("07700900123", call.getStringExtra("PhoneNumber"));
    }

    @Test
    public void aGroupMembersTextShowsTheMembersProfilePicture() throws Exception
    {
	startScreen();
	// a text from 447700900002 in group 999123, and the picture that member's profile gave
	Session.saveMessageToGroup(new DbMessage("00999123", 0, "hi all", MessageType.Text.getCode(),
		CallUtils.formatUtcTimestamp(Calendar.getInstance()), 0, true, "", "", IdGenerator.nextId(), 0L, false, null, 0), "00447700900002", false);
	File picture = Session.getProfilePicture(null, 447700900002L);
	picture.getParentFile().mkdirs();
	try (FileOutputStream out = new FileOutputStream(picture)) {
	    Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
	}
	open("00999123");

	ListAdapter rows = MessagesActivity.messageList.getAdapter();
	View row = rows.getView(rows.getCount() - 1, null, MessagesActivity.messageList);
	Bitmap shown = ((BitmapDrawable) ((ImageView) row.findViewById(ViewIds.imageViewContact)).getDrawable()).getBitmap();
	assertEquals(20, shown.getWidth());
    }

    @Test
    public void aKeyAnswerWithNoCallOpenIsHandled() throws Exception
    {
	Properties ports = new Properties();
	ports.setProperty("standin.node", "0");
	ports.setProperty("standin.relay", "0");
	StandIn standIn = StandIn.start(ports);
	try {
	    startScreen();
	    // as RegistrationTask asks the key server for the key a secure message names, off the
	    // main thread; the stand-in has no such key, so the app hears its error
	    Thread request = new Thread(() -> new CipherUtils("447700900001", "447700900002", "99").requestKey(false));
	    request.start();
	    request.join();
	    // the answer's refresh runs on the main thread with no call screen to refresh
	    assertEquals(null, CallActivity.callTask);
	    shadowOf(Looper.getMainLooper()).idle();
	} finally {
	    standIn.stop();
	}
    }

    @Test
    public void aTapOnAFailedVoiceMessageSendsItAgainWithoutHoldingTheScreen() throws Exception
    {
	// a voice message this chat sent that failed (4), as MessagesActivity.saveVoiceMail stores it
	Session.init(RuntimeEnvironment.getApplication());
	String recording = "261218064000_00441234567_5.spx";
	Session.saveMessageToContact(new DbMessage("00441234567", 1, "", MessageType.VoiceMail.getCode(),
		CallUtils.formatUtcTimestamp(Calendar.getInstance()), 4, true, recording, "", IdGenerator.nextId(), 0L, false, null, 0), false);
	File file = new File(MediaStorage.getOutboxDir(), recording);
	file.getParentFile().mkdirs();
	try (FileOutputStream out = new FileOutputStream(file)) {
	    out.write(new byte[100]);
	}
	open();

	ListAdapter rows = MessagesActivity.messageList.getAdapter();
	View row = rows.getView(rows.getCount() - 1, null, MessagesActivity.messageList);
	// (taps closer than a second to the clock's start are dropped as double taps)
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	long tapped = System.nanoTime();
	row.findViewById(ViewIds.textViewMessage).performClick();
	// the tap leaves the main thread at once; the message is sent again a second later
	assertTrue(System.nanoTime() - tapped < 1000000000L);
	shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	for (int i = 0; i < 100 && stored("Reference", recording)[0] == 4; i++) {
	    Thread.sleep(100);
	    shadowOf(Looper.getMainLooper()).idle();
	}
	// the uploader took it: with no upload limit given, every message is too big (6)
	assertEquals(6, stored("Reference", recording)[0]);
    }
}
