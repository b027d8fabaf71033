/*
 * Drives the call screen through Robolectric after MainActivity.placeCall starts it for a fixed
 * number, with UserSettings preferences written directly before Session.init. The tests share
 * static state on CallActivity, such as callTask, isOutgoingCall, callEnded and its text views, so
 * start resets the first two for each test. Each test clicks one control and then follows the next
 * started activity or the latest dialog. The failure case instead waits on the real CallTask and
 * the main looper until the screen finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.VoipCallSession;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The call screen placed for a number as the dialpad places it (MainActivity.placeCall), with no
 * node to route the call: CallTask runs, the reserve fails and the call ends; hang-up ends it;
 * the conference control opens the participants and from there the user picker; a GSM call
 * ringing meanwhile holds the call.
 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

	private static final String NUMBER = "0044207946000";

	private Activity host;

	@Before
	public void start() {
		// commit saves the preference synchronously, so it is already stored when Session.init
		// runs on the next line.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("CountryCode", 44).commit();
		Session.init(RuntimeEnvironment.getApplication());
		Strings.load(RuntimeEnvironment.getApplication());
		// These statics outlive a test, and resetting them keeps a task or call direction from an
		// earlier test from leaking in.
		CallActivity.callTask = null;
		CallActivity.isOutgoingCall = true;
		// A plain launched activity serves as the host from which placeCall starts the call
		// screen.
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private CallActivity placeCall() {
		MainActivity.placeCall(host, NUMBER, true);
		// Robolectric records the started intent instead of launching it, so the call screen is
		// built here from that intent and set up through resume.
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
	}

	@Test
	public void callWithNoNodeShowsTheFailureAndEndsTheCall() throws Exception {
		// A small ringing timeout keeps the reserve's wait for a node short.
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("RingingTimeout", 2).commit();
		CallActivity activity = placeCall();
		CallTask task = CallActivity.callTask;

		assertEquals(Session.getContactName(NUMBER, false), CallActivity.numberTextView.getText().toString());
		// the reserve finds no node: the task gives up before any audio starts
		assertEquals(-2, task.get(10, TimeUnit.SECONDS));
		// Waits up to 10 s: each pass moves the paused main looper one second of fake time ahead
		// and sleeps 50 ms of real time so the task's thread can post its results.
		long deadline = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertEquals(3, task.getCallStage());
		assertTrue(CallActivity.callEnded);
		// the reserve's failure (Cancel: no node answered in the ringing timeout) in the text that
		// ResponseStatus gives it through MainActivity (not started here: empty)
		assertEquals(ResponseStatus.Cancel.getMessage(MainActivity.getInstance()), CallActivity.statusTextView.getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void hangUpEndsTheCallAndFinishesTheScreen() {
		CallActivity activity = placeCall();

		// Hanging up before any answer must end the call, leave the call log empty and finish the
		// screen.
		activity.findViewById(R.id.buttonExitCall).performClick();

		assertTrue(CallActivity.callEnded);
		assertTrue(CallDetails.getCallLog().isEmpty());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void messageButtonOpensTheChatWithTheCalledNumber() {
		CallActivity activity = placeCall();

		// The click must start MessagesActivity and finish the call screen, and the chat screen
		// built from that intent must take the call state's number as its current number.
		activity.findViewById(R.id.buttonHideConversation).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MessagesActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(MessagesActivity.class, intent).setup();
		assertEquals(CallSignaling.callState.getPhoneNumber(), MessagesActivity.getCurrentNumber());
		assertTrue(activity.isFinishing());
	}

	@Test
	// the codec's native quality call runs as a no-op: this host has no native speex library
	@Config(instrumentedPackages = "com.peltadex.android.horizoncalllibrary.support.Speex")
	public void qualityButtonStepsTheQualityAndShowsIt() {
		CallActivity activity = placeCall();
		// Quality cycles through 0, 1 and 2, so from 2 the expected value is (2 + 1) % 3 = 0.
		int next = (CallActivity.getCallQuality() + 1) % 3;

		activity.findViewById(R.id.buttonSetQuality).performClick();
		// Idling runs what the click posted to the main looper before the setting and the label
		// are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(next, UserSettingsStore.getInt(SettingKey.CallQuality));
		assertEquals(String.valueOf(next), ((TextView) activity.findViewById(R.id.textViewQuality)).getText().toString());
	}

	@Test
	public void transferWithNoUserPickedAsksForOne() throws Exception {
		CallActivity activity = placeCall();

		activity.findViewById(R.id.buttonTransferCall).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(TransferUserActivity.class.getName(), intent.getComponent().getClassName());
		// The transfer screen is built from the started intent, and its transfer button is then
		// pressed with no user chosen.
		TransferUserActivity transfer = Robolectric.buildActivity(TransferUserActivity.class, intent).setup().get();
		transfer.findViewById(R.id.buttonTransferUser).performClick();

		// over the task's progress dialog
		for (int i = 0; i < 100 && !"Please select a user".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())); i++) {
			// Polls up to 100 times, 50 ms apart (about 5 s), because the message appears only
			// once the task's result reaches the main looper.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Please select a user", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The transfer screen stays open, so a user can still be picked.
		assertFalse(transfer.isFinishing());
	}

	@Test
	public void conferenceControlListsTheCallAndOffersToAddUsers() {
		CallActivity activity = placeCall();

		activity.findViewById(R.id.buttonClientJoinConference).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ConferenceUsersActivity.class.getName(), intent.getComponent().getClassName());
		ConferenceUsersActivity users = Robolectric.buildActivity(ConferenceUsersActivity.class, intent).setup().get();
		// the caller and the number called, as CallTask logged them
		assertEquals(2, ((ListView) users.findViewById(R.id.listViewContacts)).getAdapter().getCount());

		users.findViewById(R.id.buttonAddContactUser).performClick();
		// The add button opens a plain dialog rather than an activity, so that dialog is taken as
		// the latest one shown.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.buttonAddAppUser).performClick();
		intent = shadowOf(users).getNextStartedActivity();
		assertEquals(ConferenceAddUserActivity.class.getName(), intent.getComponent().getClassName());
		// Building the picker screen is the last check, and it must set up without throwing.
		Robolectric.buildActivity(ConferenceAddUserActivity.class, intent).setup();
	}

	@Test
	public void gsmCallRingingHoldsTheVoipCall() throws Exception {
		// the reserve waits up to the ringing timeout for the node while the phone rings
		RuntimeEnvironment.getApplication().getSharedPreferences("UserSettings", 0).edit().putInt("RingingTimeout", 5).commit();
		placeCall();

		// A PHONE_STATE broadcast in the ringing state acts as an incoming GSM call, and idling
		// delivers it to the receivers.
		Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		RuntimeEnvironment.getApplication().sendBroadcast(ringing);
		shadowOf(Looper.getMainLooper()).idle();

		// The flag is read by reflection from the task's engine, and the test takes a true value
		// as the call being held.
		Field resumePending = VoipCallSession.class.getDeclaredField("resumePending");
		resumePending.setAccessible(true);
		assertTrue((Boolean) resumePending.get(CallActivity.callTask.getEngine()));
	}
}
