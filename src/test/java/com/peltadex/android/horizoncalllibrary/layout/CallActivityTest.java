package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.VoipCallSession;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The call screen started for a number, as a tapped number (PhoneNumberSpan) starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

	private static final String NUMBER = "0044207946000";

	@Before
	public void resetCall() {
		Session.init(RuntimeEnvironment.getApplication());
		CallActivity.callTask = null;
		CallActivity.isOutgoingCall = true;
	}

	private CallActivity startCall() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class);
		intent.putExtra("PhoneNumber", NUMBER);
		intent.putExtra("CreateCall", true);
		return Robolectric.buildActivity(CallActivity.class, intent).create().get();
	}

	@Test
	public void startedForANumberShowsItCallingAndHandsItToCallTask() {
		CallActivity activity = startCall();

		assertEquals(Session.getContactName(NUMBER, false), CallActivity.numberTextView.getText().toString());
		// The task moves the status on from calling as soon as it reports connecting.
		String status = CallActivity.statusTextView.getText().toString();
		assertTrue(status, Arrays.asList(Strings.callingMessage, Strings.connectingMessage).contains(status));
		assertNotNull(CallActivity.callTask);
		assertSame(activity, CallActivity.callTask.getActivity());
		assertEquals(Session.userHost(NUMBER), CallSignaling.callState.getPhoneNumber());
	}

	@Test
	public void hangUpEndsTheCallAndFinishesTheScreen() {
		CallActivity activity = startCall();

		activity.findViewById(R.id.buttonExitCall).performClick();

		assertTrue(CallActivity.callEnded);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gsmCallRingingHoldsTheVoipCall() throws Exception {
		startCall();

		Intent ringing = new Intent("android.intent.action.PHONE_STATE");
		ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		RuntimeEnvironment.getApplication().sendBroadcast(ringing);
		shadowOf(Looper.getMainLooper()).idle();

		Field resumePending = VoipCallSession.class.getDeclaredField("resumePending");
		resumePending.setAccessible(true);
		assertTrue((Boolean) resumePending.get(CallActivity.callTask.getEngine()));
	}
}
