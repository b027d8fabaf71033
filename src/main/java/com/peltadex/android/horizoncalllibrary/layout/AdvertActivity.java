/*
 * Shows sponsored adverts that still have balance, read from the local chat database, and plays
 * attached voicemail clips while the proximity sensor blanks the screen. onCreate binds the views
 * and buttons. onResume reads the call extras, purges expired adverts, gets the audio and sensor
 * services and then loads the list. onPause releases the sensor and speaker again. Views, the
 * audio manager, the sort order and the playback task are static, so all instances share them and
 * the most recent onCreate or onResume sets them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;
import com.peltadex.android.horizoncalllibrary.dialogs.AdvertDialog;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;

public class AdvertActivity extends HorizonListActivity implements
		SensorEventListener {

	{
		activityType = "W";
	}

	protected static LinearLayout screenLayout;
	protected static Button backButton, skipButton, sortButton;
	protected static ListView advertList;
	private static SensorManager sensorManager;
	private static Sensor proximitySensor;
	static final String TAG = AdvertActivity.class.getName();
	protected static String phoneNumberPattern = "[\\+\\d#]+[\\d() -#]{3,}[\\d]+";
	/**
	 * Shared across instances; onResume reloads the list with whatever value this holds.
	 */
	public static SortOrder sortOrder = SortOrder.Credit;
	protected static AudioManager audioManager;

	/**
	 * Builds one query that joins each advert to its message (Messages._ID = Adverts.fMessageID),
	 * keeps advert-type messages with a positive CurrentBalance, appends an ORDER BY chosen from
	 * sortOrder, and hands the cursor to a new list adapter. A failure is logged, and the previous
	 * adapter and button state stay as they were.
	 */
	public void loadAdverts(SortOrder sortOrder) {

		Cursor c = null;
		try {
			String sortMethod = "";
			// Credit sorts by CurrentBalance, Expiry by ExpirationDate, and anything else, null
			// included, by Date. Every order is descending, so a balance of 50 lists before 20.
			if (sortOrder == SortOrder.Credit) {
				sortMethod = " ORDER BY "
						+ "CurrentBalance" + " DESC";
			} else if (sortOrder == SortOrder.Expiry) {
				sortMethod = " ORDER BY "
						+ "ExpirationDate" + " DESC";
			} else {
				sortMethod = " ORDER BY "
						+ "Date" + " DESC";
			}
			ChatDatabaseHelper chatDatabaseManager = ChatDatabaseHelper
					.getInstance();
			SQLiteDatabase db = chatDatabaseManager.getWritableDatabase();

			// The cursor goes to the adapter and is not closed here.
			c = db.rawQuery(
					"SELECT * FROM Messages, Adverts WHERE "
							+ ChatDatabaseHelper.joinWithDot(
									"Messages",
									"Type")
							+ "="
							+ (int) MessageType.Advert.getCode()
							+ " AND "
							+ ChatDatabaseHelper.joinWithDot(
									"Messages",
									BaseColumns._ID)
							+ "="
							+ ChatDatabaseHelper.joinWithDot(
									"Adverts",
									"fMessageID")
							+ " AND "
							+ ChatDatabaseHelper.joinWithDot(
									"Adverts",
									"CurrentBalance")
							+ " > 0 "
							+ " AND lower(Message) LIKE lower('%%')"
							+ sortMethod, null);

			// This runs after the query, so it overrides the credit-plan choice made in onResume
			// only when the query succeeds.
			if (isBalanceZero()) {
				skipButton.setVisibility(View.GONE);
			} else {
				skipButton.setVisibility(View.VISIBLE);
			}
			AdvertListAdapter3 adapter = new AdvertListAdapter3(this, c);

			setListAdapter(adapter);

		} catch (Exception e) {
			Session.logError(TAG, "Error getting Adverts from Db",
					e);
		} finally {

		}

	}

	/**
	 * Uses a tiny threshold rather than exact zero, so a float balance of 0.000000005 counts as
	 * zero and 0.01 does not.
	 */
	public static boolean isBalanceZero() {
		return CallSignaling.userAccount.getBalance() <= 0.00000001F;
	}

	public static void openShowAdvertActivity(final AdvertActivity advertActivity,
			int advertId, long messageId, int frequencyLimit,
			int underDailyLimit, String imageFile, String expirationDate) {
		Intent myIntent = new Intent(advertActivity,
				ShowAdvertActivity.class);
		myIntent.putExtra(ShowAdvertActivity.startingUnitsExtra, frequencyLimit);
		myIntent.putExtra(ShowAdvertActivity.currentUnitsExtra, underDailyLimit);
		myIntent.putExtra(ShowAdvertActivity.imageFileExtra, imageFile);
		myIntent.putExtra(ShowAdvertActivity.expirationExtra, expirationDate);
		myIntent.putExtra(ShowAdvertActivity.advertIdExtra, advertId);
		myIntent.putExtra(ShowAdvertActivity.messageIdExtra, messageId);
		myIntent.putExtra(ShowAdvertActivity.showCallExtra, true);
		advertActivity.startActivity(myIntent);

	}

	/**
	 * For example, 5 gives "5 " followed by the unit text, and zero or a negative count gives an
	 * empty string.
	 */
	protected static String formatCount(int remainingBalance) {
		return remainingBalance > 0 ? remainingBalance + " "
				+ Strings.balanceUnitsText : "";
	}

	protected static PlaybackTask2 voicemailPlayer = null;

	/**
	 * Starts playback only when there is no player or the last one has finished, so a tap during
	 * playback is ignored. chatType 0 reads from the inbox directory, 1 from the outbox, and any
	 * other value uses the file name alone. The task receives the current speakerphone state. It
	 * relies on audioManager from onResume; any exception is logged and shown as a playback error.
	 */
	public static void playVoicemail(final AdvertActivity advertActivity,
			final int messageNo, final int chatType, boolean widgetState,
			final int constants, final String voicemailFile) {
		try {
			if (voicemailPlayer == null || !voicemailPlayer.isPlaying()) {
				if (advertActivity != null) {
					boolean speakerphoneOn = audioManager
							.isSpeakerphoneOn();

					String dir = "";
					if (chatType == 0) {
						dir = MediaStorage.getInboxDir(false);
					} else if (chatType == 1) {
						dir = MediaStorage.getOutboxDir();
					} 
					
					voicemailPlayer = new PlaybackTask2(
							messageNo, chatType,
							widgetState, constants, dir+voicemailFile,
							speakerphoneOn);

					// An empty parameter array is passed; the task takes its settings from the
					// constructor.
					voicemailPlayer.executeSafely(new PlaybackParams[0]);
				}
			}

		} catch (Exception e) {
			Session.logError(TAG, "PlayVoicemail Exception", e);
			MainActivity.showMessage(advertActivity,Strings.playVoicemailErrorText, false);
		}
	}

	public static void showAdvertDialog(
			final AdvertActivity advertActivity, int unitsPaid,
			long messageId, int frequencyLimit,
			boolean remainingGreaterThanStartingBalance, int underDailyLimit,
			String imageFile, String expirationDate, String advertName,
			int startingBalance, int height, int width,
			String eBrochure, String rsvp) {
		new AdvertDialog(advertActivity, unitsPaid,
				messageId, frequencyLimit,
				remainingGreaterThanStartingBalance, underDailyLimit,
				expirationDate, advertName, startingBalance, imageFile,
				height, width, eBrochure, rsvp).show();

	}

	/**
	 * Does nothing unless a player exists and is playing.
	 */
	protected static void stopVoicemail() {
		if (voicemailPlayer != null && voicemailPlayer.isPlaying()) {
			voicemailPlayer.stop();
		}
	}

	/**
	 * Blanks the activity by going full screen and hiding the main layout, or restores both. Each
	 * branch adds one flag and clears the opposite one, so the two flags are never set together.
	 */
	public void setScreenVisible(boolean visible) {
		if (visible) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			screenLayout.setVisibility(View.VISIBLE);
			if (voicemailPlayer != null && voicemailPlayer.isPlaying()) {
			}
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			screenLayout.setVisibility(View.INVISIBLE);

			if (voicemailPlayer != null && voicemailPlayer.isPlaying()) {
			}

		}
	}

    @Override
    public void onBackPressed() {
    	// Stops playback before leaving so the clip does not keep running after this screen
    	// closes.
    	stopVoicemail();
        super.onBackPressed();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutResources.adverts);

		screenLayout = (LinearLayout) findViewById(ViewIds.linearLayoutScreen);
		advertList = findViewById(android.R.id.list);
		backButton = (Button) findViewById(ViewIds.buttonBack);
		skipButton = (Button) findViewById(ViewIds.buttonSkip);
		sortButton = (Button) findViewById(ViewIds.buttonSort);

		backButton.setOnClickListener(new AdvertFinishClickListener(this));

		skipButton.setOnClickListener(new AdvertClickListener2(this));

		sortButton.setOnClickListener(new AdvertClickListener3(this));

	}

	@Override
	protected void onDestroy() {
		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(false);
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Playback, the sensor listener and speakerphone are released on pause. onResume sets them
		// up again, so they exist only while this screen is in front.
		stopVoicemail();
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}

		if (audioManager != null) {
			audioManager.setSpeakerphoneOn(false);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Bundle b = getIntent().getExtras();

		if (b != null) {
			// Extras apply only when the intent has a bundle. With a bundle but no
			// AllowTransmutation key, the flag resets to true; with no bundle at all, the previous
			// static value is kept.
			if (getIntent().hasExtra("PhoneNumber")) {
				String phoneNumber = b
						.getString("PhoneNumber");
				CallSignaling.callState.setPhoneNumber(phoneNumber);
			}
			if (getIntent().hasExtra("AllowTransmutation")) {
				CallActivity.allowTransmutation = b
						.getBoolean("AllowTransmutation");
			} else {
				CallActivity.allowTransmutation = true;
			}
		}
		Session.deleteExpiredAdverts();

		audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

		sensorManager = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);

		// Get an instance of the Proximity Sensor.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// register this class as a listener for the proximity sensor
		if (sensorManager != null) {
			// Proximity events arrive in onSensorChanged at the UI rate.
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_UI);
		}

		// Sets visibility by plan type first; loadAdverts below may change it again by balance.
		if (!CallSignaling.userAccount.isCreditPlan()) {
			skipButton.setVisibility(View.VISIBLE);
		} else {
			skipButton.setVisibility(View.GONE);
		}

		loadAdverts(sortOrder);

	}

	/**
	 * A proximity distance of 0 is the nearest reading. The screen is blanked only then, and only
	 * while a clip plays on a device outside the DeviceQuirks path; otherwise it stays visible.
	 * Errors are logged, not thrown.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		try {
			boolean playerPlaying = false;

			if (!DeviceQuirks.usesSghM919Path() && voicemailPlayer != null
					&& voicemailPlayer.isPlaying()) {
				playerPlaying = true;
			}

			if (!playerPlaying) {
				setScreenVisible(true);
			} else if (event.values[0] == 0) {
				setScreenVisible(false);

			} else {
				setScreenVisible(true);
			}
		} catch (Exception e) {
			Session.logError(TAG, "Proximity Sensor Error.", e);
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Not used
	}

	/**
	 * Passes the current phone number and transmutation flag to the call screen and marks it as
	 * launched from here. It then finishes, so Back does not return to this list.
	 */
	public void startCallActivity() {
		Intent intent = new Intent(this, CallActivity.class);
		intent.putExtra("PhoneNumber",
				CallSignaling.callState.getPhoneNumber());
		intent.putExtra("AllowTransmutation",
				CallActivity.allowTransmutation);
		CallActivity.launchedFromAdvert = true;
		startActivity(intent);
		finish();
	}

}
