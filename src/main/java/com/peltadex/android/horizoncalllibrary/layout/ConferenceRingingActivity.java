/*
 * Shows an incoming conference invitation and keeps ringing and vibrating while the screen is in
 * the foreground. onResume starts the ringtone and vibration, and onPause, join and decline all
 * stop them. Joining sends a join request on a separate thread and opens the call screen at once,
 * without waiting for the node's answer.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.node.ClientJoinConferenceRequest;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

/**
 * A conference invitation from a push: it rings until the user joins or declines. Joining sends
 * the join request for the conference number and opens the call screen on it.
 */
public class ConferenceRingingActivity extends HorizonActivity
{
	private static final String logTag = ConferenceRingingActivity.class.getName();

	protected String conferenceNumber;
	protected String inviterNumber;
	protected MediaPlayer ringtonePlayer;
	protected Vibrator vibrator;

	{
		activityType = "K2";
	}

	/**
	 * Sends the join request off the main thread; the node's answer is only logged.
	 */
	static final class JoinConferenceRunnable implements Runnable {
		final ClientJoinConferenceRequest request;

		JoinConferenceRunnable(ClientJoinConferenceRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			try {
				Session.logError(logTag, "Join conference: " + request.send());
			} catch (Exception ex) {
				Session.logError(logTag, "Join conference failed", ex);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.conference_ringing);
		conferenceNumber = getIntent().getStringExtra("ExtraConferenceNumber");
		inviterNumber = getIntent().getStringExtra("ExtraInviterNumber");

		((TextView) findViewById(ViewIds.textViewPhoneNumber)).setText(Session.getContactName(inviterNumber, false));
		((TextView) findViewById(ViewIds.textViewNumber)).setText(conferenceNumber);
		findViewById(ViewIds.buttonAccept).setOnClickListener(new JoinClickListener(this));
		findViewById(ViewIds.buttonReject).setOnClickListener(new DeclineClickListener(this));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// These flags let the invitation wake the screen, show over the lock screen and stay on
		// while it rings.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// The null check stops repeated resumes from stacking players. If MediaPlayer.create fails
		// and returns null, the screen rings silently and only vibrates.
		if (ringtonePlayer == null) {
			ringtonePlayer = MediaPlayer.create(this, RawRes.ringing1);
			if (ringtonePlayer != null) {
				ringtonePlayer.setLooping(true);
				ringtonePlayer.start();
			}
		}
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			// A repeat index of 0 loops the whole pattern until cancel() is called in stopRinging.
			vibrator.vibrate(RingingActivity.vibratePattern, 0);
		}
	}

	@Override
	protected void onPause()
	{
		// Leaving the screen always silences it, and the next onResume starts ringing again.
		stopRinging();
		super.onPause();
	}

	protected void stopRinging()
	{
		if (ringtonePlayer != null) {
			// The player is released and nulled so onResume can build a new one. The vibrator is
			// only cancelled and is reused.
			ringtonePlayer.release();
			ringtonePlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	/**
	 * Joins the conference: the request names the conference number and this user, then the call
	 * screen calls into the conference.
	 */
	public void joinConference()
	{
		stopRinging();
		// Strips every non-digit, so "+49 30-123" becomes 4930123. The call screen still receives
		// the unstripped conferenceNumber.
		long conference = Long.parseLong(conferenceNumber.replaceAll("[^0-9]", ""));
		ClientJoinConferenceRequest request = new ClientJoinConferenceRequest(CallSignaling.callState.sessionId,
				conference, 0f, UserSettingsStore.getLong(SettingKey.UserExt), MessageType.ClientJoinConferencePhone);
		// Sent on a new thread so the UI thread does not wait for it. The call screen opens
		// whatever the request's outcome.
		new Thread(new JoinConferenceRunnable(request)).start();

		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra("PhoneNumber", conferenceNumber);
		intent.putExtra("CreateCall", true);
		startActivity(intent);
		finish();
	}

	public void declineConference()
	{
		stopRinging();
		finish();
	}

	/**
	 * Holds a strong reference to the activity for as long as the button keeps the listener.
	 */
	static final class JoinClickListener implements View.OnClickListener {
		final ConferenceRingingActivity activity;

		JoinClickListener(ConferenceRingingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.joinConference();
		}
	}

	static final class DeclineClickListener implements View.OnClickListener {
		final ConferenceRingingActivity activity;

		DeclineClickListener(ConferenceRingingActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.declineConference();
		}
	}
}
