/*
 * Exercises MainActivity's launch, its tabs and the flows that start from them. Tests either
 * launch with no settings to see the welcome path, or call configured(), which seeds preferences,
 * lets CallManager be bound, builds the activity and consumes the tutorial launch so later
 * getNextStartedActivity calls see only what the test triggers. Push tests go through pushText,
 * which packs an encoded envelope into FCM data and hands it to MyFcmListenerService; that service
 * works on its own thread, so those tests poll in real time. Static state such as
 * MainActivity.tabHost and CallSignaling.userAccount is only read after configured() has built it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import java.util.Calendar;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.PacketField;
import com.peltadex.android.horizoncalllibrary.fcm.MyFcmListenerService;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;
import com.peltadex.android.horizoncalllibrary.db.DateRecord;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.CrashReporter;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.ActionType;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a fresh install shows the welcome screen; once the welcome was seen and the app is
 * configured the tabs show, each tab its fragment; startAction opens the number's conversation;
 * digits typed on the recents tab's dialpad are called.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainActivityTest
{
    // An explicit launcher intent: ACTION_MAIN with the launcher category aimed at MainActivity,
    // the normal start in these tests.
    private static Intent launcher()
    {
	return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
		.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    // Leaves MainActivity on its tabs with the tutorial intent already taken from the
    // started-activity queue, so each test sees only the starts it causes.
    private static MainActivity configured()
    {
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit()
		.putBoolean("HasSeenWelcomeScreen", true).putBoolean("AlreadyConfigured", true)
		// brought to the front already today: no registration refresh starts
		.putInt("DayLastBroughtToFront", Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).commit();
	// Robolectric binds no service by itself: the settings tab binds CallManager's own binder
	shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
		new ComponentName(RuntimeEnvironment.getApplication(), CallManager.class),
		Robolectric.buildService(CallManager.class).create().get().onBind(null));
	// setup() runs create, start and resume; idling then flushes posted work before the tutorial
	// check.
	MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	shadowOf(Looper.getMainLooper()).idle();
	// the main tutorial shows once over the tabs
	assertEquals(TutorialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	return activity;
    }

    @Test
    public void freshStartShowsWelcome()
    {
	// No settings are seeded, so the start is treated as a fresh install.
	MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
	// The main activity finishes itself once it has handed over to the welcome screen.
	assertTrue(activity.isFinishing());
    }

    @Test
    public void configuredShowsTabsAndTabShowsItsFragment()
    {
	MainActivity activity = configured();
	TabOrder order = TabOrder.getInstance();
	// Five tabs: contacts, conversations, browser, settings and recents.
	assertEquals(5, MainActivity.tabHost.getTabWidget().getTabCount());
	assertTrue(activity.getFragmentManager().findFragmentByTag("RecentsFragmentTag") instanceof DialpadFragment);
	// Starting configured also installs CrashReporter as the default uncaught-exception handler.
	assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter);

	// tabs[i] pairs with shown[i], the class expected in the tab content after clicking that tab;
	// ConversationsActivity is checked there as a fragment too.
	int[] tabs = {order.getContactsTab(), order.getConversationsTab(), order.getBrowserTab(), order.getSettingsTab(), order.getRecentsTab()};
	Class<?>[] shown = {ContactsFragment.class, ConversationsActivity.class, BrowserFragment.class, SettingsFragment.class, DialpadFragment.class};
	for (int i = 0; i < tabs.length; i++) {
	    // the tab indicator's own click, as a touch on the tab gives it
	    MainActivity.tabHost.getTabWidget().getChildTabViewAt(tabs[i]).performClick();
	    shadowOf(Looper.getMainLooper()).idle();
	    // The expected class's simple name is the failure message, so a failing pair names itself.
	    assertTrue(shown[i].getSimpleName(), shown[i].isInstance(activity.getFragmentManager().findFragmentById(android.R.id.tabcontent)));
	}
    }

    @Test
    public void startActionOpensTheConversation()
    {
	MainActivity activity = configured();
	// startAction is static and starts the chat through the running activity, passing the number
	// unchanged as ARG_USEREXT.
	MainActivity.startAction("+441234567", ActionType.MESSAGE, null, null);
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
	assertEquals("+441234567", next.getStringExtra("ARG_USEREXT"));
    }

    @Test
    public void aConversationOnItsTabOpensTheChat()
    {
	MainActivity activity = configured();
	// A text stored under the bare number becomes the conversation tab's first group.
	Session.saveMessageToContact(new DbMessage("441234567", 1, "hello", MessageType.Text.getCode(),
		CallUtils.formatUtcTimestamp(Calendar.getInstance()), 0, true, "", "", IdGenerator.nextId(), 0L, false, null, 0), false);
	MainActivity.tabHost.getTabWidget().getChildTabViewAt(TabOrder.getInstance().getConversationsTab()).performClick();
	shadowOf(Looper.getMainLooper()).idle();

	View row = ConversationsActivity.conversationList.getExpandableListAdapter().getGroupView(0, false, null, ConversationsActivity.conversationList);
	row.performClick();
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
	// Opened from the list, the chat's number carries a 00 prefix.
	assertEquals("00441234567", next.getStringExtra("ARG_USEREXT"));
    }

    /** A text pushed from +441234567 as the node sends it through FCM; the service handles it on its own thread. */
    private static void pushText(long messageId) throws Exception
    {
	// Without an upload limit the envelope reader rejects every segment as too big; 1 << 20 is
	// 1,048,576 bytes.
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("MaxUploadMessageBytes", 1 << 20).commit();
	// One text packet whose body "hi N" includes the message id, so each push carries a distinct
	// text.
	byte[] envelope = new MessageEnvelope("441234567", Arrays.asList(new Packet(MessageType.Text.getCode(), ("hi " + messageId).getBytes("UTF-8"))), true).getRawBytes();
	Map<String, String> data = new HashMap<String, String>();
	// The payload field carries the raw envelope encoded by PayloadDecoder and then Base64.
	data.put(PacketField.payload.getCode(), Base64.encodeToString(new PayloadDecoder().encode(envelope), Base64.DEFAULT));
	data.put(PacketField.recipientUserExt.getCode(), "77");
	data.put(PacketField.senderUserExt.getCode(), "441234567");
	// The header id ends with the message id, so the two pushes have different header ids.
	data.put(PacketField.headerId.getCode(), "26121409300" + messageId);
	data.put(PacketField.messageId.getCode(), String.valueOf(messageId));
	data.put(PacketField.cdrToken.getCode(), "7");
	data.put(PacketField.senderNodeId.getCode(), "1");
	// A fresh service per push; onMessageReceived is called directly, as FCM would call it.
	Robolectric.buildService(MyFcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("node@fcm").setData(data).build());
    }

    @Test
    public void twoPushedTextsShowOnTheConversationsTabsBadge() throws Exception
    {
	configured();
	// The badge sits in the conversations tab's own indicator view, found by that tab's child
	// index.
	TextView badge = (TextView) MainActivity.tabHost.getTabWidget().getChildAt(TabOrder.getInstance().getConversationsTab()).findViewById(ViewIds.textViewBadge);
	for (int text = 1; text <= 2; text++) {
	    // Message ids 6 and 7; each push waits, up to about 10 s, until the badge shows the
	    // running count, 1 and then 2, before the next one.
	    pushText(5 + text);
	    for (int i = 0; i < 200 && !String.valueOf(text).equals(badge.getText().toString()); i++) {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
	    }
	}
	assertEquals(View.VISIBLE, badge.getVisibility());
	// Two unread texts from one sender make the badge read 2.
	assertEquals("2", badge.getText().toString());
    }

    @Test
    public void aPushedTextsNotificationTapOpensItsConversation() throws Exception
    {
	MainActivity activity = configured();
	// the sender's notifications are on (the contact's setting)
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putBoolean("NotificationsEnabled00441234567", true).commit();
	pushText(6);
	// The loop only sleeps, up to about 10 s, waiting for the service thread to post the
	// notification.
	NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
	for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
	    Thread.sleep(50);
	}
	// The saved intent of the notification's content PendingIntent is what a tap would send.
	Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
	// Takes one pending start off the first activity's queue; the checks that follow read only the
	// new activity's.
	shadowOf(activity).getNextStartedActivity();

	// Launching MainActivity with the tap intent makes it forward straight to the conversation.
	MainActivity tapped = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
	Intent next = shadowOf(tapped).getNextStartedActivity();
	assertEquals(MessagesActivity.class.getName(), next.getComponent().getClassName());
	// endsWith accepts the number in either its + or its 00 form.
	assertTrue(next.getStringExtra("ARG_USEREXT").endsWith("441234567"));
    }

    @Test
    public void theSettingsHubsResetTutorialShowsItAtTheNextStart()
    {
	configured();
	SettingsMainActivity settings = Robolectric.buildActivity(SettingsMainActivity.class).setup().get();
	// The settings hub's reset row clears the tutorial-seen state, which the next launch reads.
	settings.findViewById(ViewIds.tableRowResetTutorial).performClick();

	// A second launch shows the tutorial again, although configured() had already shown it once.
	MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	assertEquals(TutorialActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoCreditASponsorsAdvertComesBeforeTheCall()
    {
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("CountryCode", 44).commit();
	MainActivity activity = configured();
	// A zero balance makes the call button show an advert first.
	CallSignaling.userAccount.setBalance(0f);
	// a received advert, stored as MessageProcessor stores one: 30 s, 5 units of credit
	Session.writeAdvert(new DateRecord(System.currentTimeMillis(), 91L, 30, 5, "banner.png", "http://127.0.0.1/ad", "Call us"));
	View dialpad = activity.getFragmentManager().findFragmentByTag("RecentsFragmentTag").getView();
	// Keys 0, 2, 0 build the number 020 that the advert screen receives.
	for (int key : new int[] {ViewIds.button0, ViewIds.button2, ViewIds.button0}) {
	    dialpad.findViewById(key).performClick();
	}
	dialpad.findViewById(ViewIds.tabDialpadCall).performClick();

	// With no credit the call button opens AdvertActivity rather than CallActivity.
	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
	assertEquals("020", next.getStringExtra("PhoneNumber"));
	AdvertActivity adverts = Robolectric.buildActivity(AdvertActivity.class, next).setup().get();
	// no credit: the advert can't be skipped
	assertEquals(View.GONE, adverts.findViewById(ViewIds.buttonSkip).getVisibility());
	// The one stored advert is the one listed.
	assertEquals(1, adverts.getListAdapter().getCount());
    }

    @Test
    public void aLowerBalanceInCentsDuringABilledCallIsTaken()
    {
	configured();
	CallSignaling.userAccount.setBalance(1000f);
	// While billing is active a reported balance is read in cents, so 500 becomes 5.
	Session.setBillingActive(true);
	try {
	    CallSignaling.userAccount.setBalance(500f);
	} finally {
	    // Cleared in finally so the static billing flag isn't left set for later code in the
	    // process.
	    Session.setBillingActive(false);
	}
	assertEquals(5f, CallSignaling.userAccount.getBalance(), 0.001);
    }

    @Test
    public void backOnTheTabsAsksAndConfirmingLeavesTheApp()
    {
	MainActivity activity = configured();
	// The first back on the tabs shows a confirmation dialog instead of finishing.
	activity.onBackPressed();
	assertTrue(!activity.isFinishing());
	ShadowDialog.getLatestDialog().findViewById(ViewIds.buttonConfirm).performClick();
	assertTrue(activity.isFinishing());
    }

    @Test
    public void registrationsContactChecksAskForTheUploadOnce()
    {
	MainActivity activity = configured();
	// activation and the registration page each run a contact check
	new ContactsCheckerTask(activity, false, false, null).uploadContacts();
	new ContactsCheckerTask(activity, false, false, null).uploadContacts();
	// The first check asks for the upload permission by starting its screen.
	assertEquals(RequestContactUploadPermissionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	// The second check starts nothing, so the question is asked only once.
	assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void digitsTypedOnTheDialpadAreCalled()
    {
	// Country code set before the launch so the dialpad starts with it.
	RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("CountryCode", 44).commit();
	MainActivity activity = configured();
	View dialpad = activity.getFragmentManager().findFragmentByTag("RecentsFragmentTag").getView();
	// Keys 0, 2, 0, 7, 9 build "02079", which the call screen receives unchanged.
	for (int key : new int[] {ViewIds.button0, ViewIds.button2, ViewIds.button0, ViewIds.button7, ViewIds.button9}) {
	    dialpad.findViewById(key).performClick();
	}
	dialpad.findViewById(ViewIds.tabDialpadCall).performClick();

	Intent next = shadowOf(activity).getNextStartedActivity();
	assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
	assertEquals("02079", next.getStringExtra("PhoneNumber"));
	// CreateCall marks the call screen's start as a new outgoing call.
	assertTrue(next.getBooleanExtra("CreateCall", false));
    }
}
