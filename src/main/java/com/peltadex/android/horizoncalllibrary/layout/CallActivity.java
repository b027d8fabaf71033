/*
 * onCreate binds every view into a static field, attaches the click listener classes, loads texts
 * and sounds and sets up camera frame handling. It then either reattaches the running CallTask
 * (ResumeCall) or starts a new one as caller or callee. Other threads never touch the views
 * directly: they call the static helpers, which post Messages to handlers on the main looper. The
 * call flags are static and are reset in onCreate, so each new call screen starts from the same
 * defaults. All camera access is serialised on lock.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.CallConstants;
import com.peltadex.android.horizoncalllibrary.CallRole;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * The in-call screen. It starts the CallTask for the number it is given (or takes over the running
 * one when resumed), shows the status, duration and charges the task publishes, and holds the
 * in-call controls: keypad with tones, hide, send to back, quality, record, secure call, transfer,
 * quick picture and video. Views and call state are static, so the task, its handlers and the
 * camera classes reach them without a reference to the instance.
 */
public class CallActivity extends HorizonActivity
{
	public static final String TAG = CallActivity.class.getName();

	/**
	 * The one running call, set by startCallTask or onCreate; every static helper that uses it
	 * checks for null first.
	 */
	public static CallTask callTask;
	/**
	 * Starts empty, so activityRef.get() returns null until a screen is created; startCallTask
	 * passes that value to the task.
	 */
	public static WeakReference<CallActivity> activityRef = new WeakReference<CallActivity>(null);
	/**
	 * Strong reference to the latest screen, replaced in each onCreate.
	 */
	public static CallActivity activity;

	// Views
	public static ImageView previewImageView;
	public static Chronometer callChronometer;
	public static View inCallQuickPicButton;
	public static TextView chargeTypeTextView;
	public static TextView chargesTextView;
	public static ImageView contactImageView;
	public static View joinConferenceLayout;
	public static View midCallSecurityButton;
	public static View midCallSecurityLayout;
	public static View recordLayout;
	public static TextView secureCallTextView;
	public static View showDialpadLayout;
	public static View transferCallLayout;
	public static View videoCallButton;
	public static TextView durationTextView;
	public static View keypadLayout;
	public static TextView numberTextView;
	public static View placeholderView;
	public static View promptLayout;
	public static TextView statusTextView;
	public static TextView unitsTextView;
	protected static TextView digitsTextView;
	protected static TextView qualityTextView;
	protected static CallActivityHdSurfaceView hdSurfaceView;
	protected SurfaceView previewSurface;

	public static Animation fadeInAnimation;
	public static Animation fadeOutAnimation;

	// Texts, filled from the resources and Strings when the screen is created
	public static String callEndedText = CallConstants.callEndedText;
	public static String busyErrorText = CallConstants.busyText;
	public static String audioErrorText;
	public static String onHoldText;
	/**
	 * Set by updateCallMetrics and updateChargeLabels; empty until one of them runs.
	 */
	public static String chargesText = "";
	protected static String unitsText;

	// Call state
	public static boolean isOutgoingCall = true;
	public static boolean callEnded = false;
	public static boolean callRequested = false;
	public static boolean launchedFromAdvert = false;
	public static boolean launchedFromDialer = false;
	public static boolean startedFromAdvert = false;
	public static boolean backPressed = false;
	public static boolean promptShowing = false;
	public static boolean allowTransmutation = true;

	// Camera and video
	public static final Object lock = new Object();
	/**
	 * Shared by all screens; non-null means a preview is open, which resumeVideoState uses to tell
	 * whether video is on.
	 */
	public static Camera camera;
	/**
	 * Reset through StreamProfile.resetCurrent for each new call.
	 */
	public static StreamProfile qualitySetting = StreamProfile.getCurrent();
	/**
	 * The capture and video flags are cleared in onCreate for each new call.
	 */
	public static boolean captureRequested = false;
	public static boolean captureComplete = false;
	public static boolean videoReady = false;
	public Camera.PreviewCallback previewCallback;

	// Sounds
	public static SoundPool soundPool;
	/**
	 * Ids of the latest load, replaced by each onRinging or playCameraShutter.
	 */
	public static int preRingtoneSoundId;
	public static int cameraShutterSoundId;
	/**
	 * Ids returned by soundPool.load, filled in by initSounds for every new screen.
	 */
	int tone0, digitOneTone, tone2, tone3, tone4, tone5, tone6, tone7, tone8, tone9, toneStar;
	final char starDigit = '*';
	/**
	 * Digits typed on the in-call keypad; appendDigit and eraseDigit keep digitsTextView equal to
	 * it.
	 */
	protected final StringBuilder dialledDigits = new StringBuilder();

	/**
	 * Loaded only when ShowGoogleAds is on; endCallAndAd checks it for null.
	 */
	private static InterstitialAd postCallAd;

	// Handlers: the main-thread ones take updates posted from the call threads.
	public static Handler updateHandler = new RefreshHandler(Looper.getMainLooper());
	public static Handler audioStartHandler = new ShowTextHandler(Looper.getMainLooper());
	public static Handler videoStartHandler = new CallVisibilityHandler(Looper.getMainLooper());
	/**
	 * Created on the first onCreate only and kept for later screens, so its thread is started
	 * once.
	 */
	public static Handler frameHandler;
	protected static Handler statusHandler = new DurationTextHandler(Looper.getMainLooper());
	protected static Handler unitsHandler = new TitleTextHandler(Looper.getMainLooper());
	protected static Handler callerNameHandler = new SubtitleTextHandler(Looper.getMainLooper());
	protected static Handler clearDurationHandler = new ClearTextHandler(Looper.getMainLooper());
	protected static Handler promptHandler = new ShowHideHandler(Looper.getMainLooper());
	protected static Handler callScreenHandler = new CallScreenHandler(Looper.getMainLooper());
	protected static Handler secureIconHandler = new SecureIconHandler(Looper.getMainLooper());
	protected static Handler midCallSecurityHandler = new MidCallSecurityHandler(Looper.getMainLooper());
	protected static Handler transferButtonHandler = new CallTransferButtonHandler(Looper.getMainLooper());
	protected static Handler recordingStateHandler = new RecordingStateHandler(Looper.getMainLooper());
	protected static Handler finishHandler = new FinishHandler(Looper.getMainLooper());
	Handler shutterHandler;
	Handler previewRestartHandler;

	{
		// Instance initializer: runs at construction, before onCreate and before the superclass
		// sees the activity.
		activityType = "C";
	}

	/**
	 * Starts the 3 second countdown that stops the busy tone and closes the screen (FinishTimer)
	 * on the main thread.
	 */
	static final class FinishHandler extends Handler {
		FinishHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// 3000 ms in total with 1000 ms ticks; each message starts a separate timer.
			new FinishTimer(3000, 1000).start();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call);

		// Both references are set before startCallTask, which reads activityRef.
		activity = this;
		activityRef = new WeakReference<CallActivity>(this);

		previewImageView = (ImageView) findViewById(R.id.imageViewPreview);
		callChronometer = (Chronometer) findViewById(R.id.chronometer);
		inCallQuickPicButton = findViewById(R.id.buttonInCallQuickPic);
		chargeTypeTextView = (TextView) findViewById(R.id.textViewChargeType);
		chargesTextView = (TextView) findViewById(R.id.textViewCharges);
		contactImageView = (ImageView) findViewById(R.id.imageViewContact);
		joinConferenceLayout = findViewById(R.id.linearLayoutJoinConference);
		midCallSecurityButton = findViewById(R.id.buttonMidCallSecurity);
		midCallSecurityLayout = findViewById(R.id.linearLayoutMidCallSecurity);
		recordLayout = findViewById(R.id.linearLayoutRecord);
		secureCallTextView = (TextView) findViewById(R.id.textViewSecureCall);
		showDialpadLayout = findViewById(R.id.linearLayoutShowDialpad);
		transferCallLayout = findViewById(R.id.linearLayoutTransferCall);
		videoCallButton = findViewById(R.id.buttonVideoCall);
		durationTextView = (TextView) findViewById(R.id.textViewDuration);
		keypadLayout = findViewById(R.id.linearLayoutKeypad);
		numberTextView = (TextView) findViewById(R.id.textViewPhoneNumber);
		placeholderView = findViewById(R.id.textViewPlaceholder);
		promptLayout = findViewById(R.id.relativeLayoutOffnetPrompt);
		statusTextView = (TextView) findViewById(R.id.textViewStatus);
		unitsTextView = (TextView) findViewById(R.id.textViewUnits);
		digitsTextView = (TextView) findViewById(R.id.textViewDialpadNumber);
		qualityTextView = (TextView) findViewById(R.id.textViewQuality);
		hdSurfaceView = (CallActivityHdSurfaceView) findViewById(R.id.videoPreview);
		previewSurface = (SurfaceView) findViewById(R.id.previewSurface);

		// Controls
		findViewById(R.id.buttonExitCall).setOnClickListener(new HangupClickListener(this));
		// Each listener class is given this activity and calls its methods; which method each one
		// calls is decided in those classes.
		findViewById(R.id.endCallButton).setOnClickListener(new EndCallClickListener(this));
		findViewById(R.id.buttonShowDialpad).setOnClickListener(new SpeakerClickListener(this));
		findViewById(R.id.buttonCloseDialpad).setOnClickListener(new HideButtonClickListener(this));
		findViewById(R.id.btSendBack).setOnClickListener(new SendToBackClickListener(this));
		findViewById(R.id.buttonSetQuality).setOnClickListener(new QualityClickListener(this));
		findViewById(R.id.buttonClientJoinConference).setOnClickListener(new ConferenceUsersClickListener(this));
		findViewById(R.id.buttonHideConversation).setOnClickListener(new HoldClickListener(this));
		videoCallButton.setOnClickListener(new SecondaryClickListener(this));
		promptLayout.setOnClickListener(new EmptyClickListener(this));

		// Keypad
		findViewById(R.id.button0).setOnClickListener(new DialPad0Listener(this));
		findViewById(R.id.button0).setOnLongClickListener(new PlusLongClickListener(this));
		findViewById(R.id.button1).setOnClickListener(new DialPadKeyListener(this));
		findViewById(R.id.button2).setOnClickListener(new DialPad2Listener(this));
		findViewById(R.id.button3).setOnClickListener(new DialPad3Listener(this));
		findViewById(R.id.button4).setOnClickListener(new DialPad4Listener(this));
		findViewById(R.id.button5).setOnClickListener(new DialPad5Listener(this));
		findViewById(R.id.button6).setOnClickListener(new DialPad6Listener(this));
		findViewById(R.id.button7).setOnClickListener(new DialPad7Listener(this));
		findViewById(R.id.button8).setOnClickListener(new DialPad8Listener(this));
		findViewById(R.id.button9).setOnClickListener(new DialPad9Listener(this));
		findViewById(R.id.buttonStar).setOnClickListener(new DialPadStarListener(this));
		findViewById(R.id.buttonStar).setOnLongClickListener(new DialPadStarLongListener(this));
		findViewById(R.id.buttonHash).setOnClickListener(new DialHashClickListener(this));
		findViewById(R.id.buttonErase).setOnClickListener(new MainButtonClickListener(this));

		// The two fades hand over to each other, so the charge type and the secure-call label
		// alternate while the call is secure.
		fadeInAnimation = AnimationUtils.loadAnimation(this, AnimationIds.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, AnimationIds.fade_out);
		fadeInAnimation.setAnimationListener(new CallActivityAnimationListener(this));
		fadeOutAnimation.setAnimationListener(new CallAnimationListener(this));

		audioErrorText = getString(R.string.Text_Call_Audio_Error);
		onHoldText = getString(R.string.Text_Call_On_Hold);
		busyErrorText = getString(R.string.Error_Busy);
		unitsText = getString(R.string.Text_Units);
		// Strings.callEndedText replaces the default only when it is set.
		if (Strings.callEndedText != null) {
			callEndedText = Strings.callEndedText;
		}

		// One static SoundPool is reused across screens, and the tones are loaded into it again
		// each time.
		initSounds();

		previewCallback = new CameraPreviewCallback(this);
		previewSurface.getHolder().addCallback(new CameraPreviewSurfaceCallback(this));
		shutterHandler = new AvatarResetHandler(this, Looper.getMainLooper());
		previewRestartHandler = new ActivityMessageHandler(this, Looper.getMainLooper());
		// Frames are handled on their own thread so that tiling does not block the UI.
		if (frameHandler == null) {
			// Frames are cut into tiles off the main thread.
			HandlerThread frameThread = new HandlerThread("CallPreviewFrames");
			frameThread.start();
			frameHandler = new PreviewFrameHandler(frameThread.getLooper());
		}
		// With video calls off, the video start messages go to HideMediaViewsHandler instead.
		videoStartHandler = UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls)
				? new CallVisibilityHandler(Looper.getMainLooper())
				: new HideMediaViewsHandler(Looper.getMainLooper());

		if (UserSettingsStore.getBoolean(SettingKey.ShowGoogleAds)) {
			postCallAd = new InterstitialAd(this);
			postCallAd.setAdUnitId(getString(R.string.Post_Call_Ad_ID));
			postCallAd.loadAd(new AdRequest.Builder().build());
			// The listener is attached after loadAd has been called.
			postCallAd.setAdListener(new PostCallAdListener(this));
		}

		Bundle extras = getIntent().getExtras();
		String phoneNumber = null;
		boolean resume = false;
		boolean isTransfer = false;
		// Defaults to 0, the first CallRole ordinal, when the extra is missing.
		byte callRole = 0;
		if (extras != null) {
			phoneNumber = extras.getString("PhoneNumber");
			resume = extras.getBoolean("ResumeCall", false);
			// Checked with containsKey, so without the extra the static keeps the value it had
			// from an earlier screen.
			if (extras.containsKey("AllowTransmutation")) {
				allowTransmutation = extras.getBoolean("AllowTransmutation");
			}
			isTransfer = extras.getBoolean("ExtraIsTransfer", false);
			callRole = extras.getByte("ExtraCallRole", (byte) 0);
			// A number handed over with CreateCall (a tapped number) is not in the call state yet.
			if (extras.getBoolean("CreateCall", false) && phoneNumber != null) {
				CallSignaling.callState.setPhoneNumber(phoneNumber);
			}
		}

		// Without a running task, a ResumeCall intent falls through and sets up a new call.
		if (resume && callTask != null) {
			// Back to the running call: the task reports to this screen from now on.
			callTask.setActivity(this);
			numberTextView.setText(Session.getContactName(CallSignaling.callState.getPhoneNumber(), false));
			// Returning here skips the flag resets below, so the running call's state is kept.
			return;
		}

		// With no PhoneNumber extra, the number comes from the shared call state.
		if (phoneNumber == null) {
			phoneNumber = CallSignaling.callState.getPhoneNumber();
		}
		numberTextView.setText(Session.getContactName(phoneNumber, false));
		statusTextView.setText(Strings.callingMessage);
		contactImageView.setImageResource(DrawableIds.default_avatar);

		// Per-call flags are cleared before the task starts, so it never sees values left from the
		// previous call.
		callEnded = false;
		captureRequested = false;
		captureComplete = false;
		videoReady = false;
		promptShowing = false;
		qualitySetting = StreamProfile.resetCurrent();

		CallNotifications.showOngoingCallNotification(this, phoneNumber);

		if (isOutgoingCall) {
			startCallTask(true, false);
		} else {
			// An answered call. The role counts only for a transfer, where the push names it (by
			// ordinal); otherwise the task is the callee.
			CallRole role = CallRole.values()[callRole];
			// The quality comes from the CallQuality setting, cast to a byte.
			callTask = new CallTask(this, phoneNumber, 0, (byte) UserSettingsStore.getInt(SettingKey.CallQuality), role, isTransfer);
			callTask.executeSafely(new Void[0]);
		}
		// Launch flags are reset after use, so the next screen starts as an outgoing call with no
		// launch source.
		isOutgoingCall = true;
		callRequested = false;
		launchedFromAdvert = false;
		launchedFromDialer = false;
		startedFromAdvert = false;
		// Posted last, once the task is already running.
		midCallSecurityHandler.sendMessage(Message.obtain());
	}

	@Override
	public void onBackPressed() {
		// The call keeps the screen; send to back is the way out.
		backPressed = true;
		moveTaskToBack(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared whenever the screen returns to the front after a back press.
		backPressed = false;
	}

	@Override
	protected void onDestroy()
	{
		// The camera is released and HD drawing stopped before super.onDestroy.
		releaseCamera();
		if (hdSurfaceView != null) {
			hdSurfaceView.disableDrawing();
		}
		super.onDestroy();
	}

	private void initSounds()
	{
		if (soundPool == null) {
			// At most 5 streams on the music stream; quality 0.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
		tone0 = soundPool.load(this, RawRes.dtmf_0, 1);
		digitOneTone = soundPool.load(this, RawRes.dtmf_1, 1);
		tone2 = soundPool.load(this, RawRes.dtmf_2, 1);
		tone3 = soundPool.load(this, RawRes.dtmf_3, 1);
		tone4 = soundPool.load(this, RawRes.dtmf_4, 1);
		tone5 = soundPool.load(this, RawRes.dtmf_5, 1);
		tone6 = soundPool.load(this, RawRes.dtmf_6, 1);
		tone7 = soundPool.load(this, RawRes.dtmf_7, 1);
		tone8 = soundPool.load(this, RawRes.dtmf_8, 1);
		tone9 = soundPool.load(this, RawRes.dtmf_9, 1);
		toneStar = soundPool.load(this, RawRes.dtmf_10, 1);
	}

	//---------------------------------------------------------
	// Starting and ending the call

	/**
	 * Starts a new outgoing CallTask on the current screen. redial lets the task retry the route;
	 * timeoutNotice reminds the user while the far end rings.
	 */
	public static void startCallTask(boolean redial, boolean timeoutNotice)
	{
		callEnded = false;
		// activityRef.get() is null when no screen exists, and the task is still created with it.
		callTask = new CallTask(activityRef.get(), redial, timeoutNotice);
		// CallTask is a raw task whose doInBackground takes its parameters as Void[].
		callTask.executeSafely(new Void[0]);
	}

	public void endCallAndAd()
	{
		if (callTask != null) {
			// The task is ended first, then the chronometer is stopped and the ad shown, then the
			// screen closes.
			callTask.EndCall(true);
		}
		stopChronometer();
		// The ad shows only once it has finished loading; otherwise the screen closes without it.
		if (postCallAd != null && postCallAd.isLoaded()) {
			postCallAd.show();
		}
		finishActivity();
	}

	public void finishActivity()
	{
		// callEnded is set before finish, so isCallActive reports false during teardown.
		callEnded = true;
		releaseCamera();
		CallNotifications.cancelOngoingNotification(this);
		finish();
	}

	/**
	 * Shows the message and, unless keepScreen, closes the screen after the finish countdown.
	 */
	public static void endCallWithMessage(String message, boolean keepScreen)
	{
		callEnded = true;
		// The message goes through the status handler, so it appears after the statuses already
		// posted.
		setStatusText(false, message);
		if (!keepScreen) {
			finishHandler.sendMessage(Message.obtain());
		}
	}

	/**
	 * Shows a message from the routing threads; with endCall the call is over and the screen
	 * closes after the countdown.
	 */
	public static void showMessage(String message, boolean endCall)
	{
		if (endCall) {
			endCallWithMessage(message, false);
		} else {
			setStatusText(false, message);
		}
	}

	public static void displayCallStatus(String status, boolean endCall)
	{
		// Through the status handler, so it lands after the statuses the task posted before it.
		setStatusText(false, status);
		// With endCall the status is posted twice: once above and again through
		// endCallWithMessage.
		if (endCall) {
			endCallWithMessage(status, false);
		}
	}

	/**
	 * Final figures of the call: its duration in seconds and the amount charged.
	 */
	public static void updateCallMetrics(long resourceId, long duration, float charge)
	{
		Session.logError(TAG, "Call " + resourceId + " ended after " + duration + "s, charged " + charge);
		// A charge of 1.5 shows as 1.50 followed by the units text; %.2f uses the default locale,
		// so the separator can be a comma.
		chargesText = String.format("%.2f", charge) + " " + unitsText;
		audioStartHandler.sendMessage(Message.obtain());
		// A duration of 125 seconds shows as 2:05.
		unitsHandler.sendMessage(Message.obtain(null, 0, String.format("%d:%02d", duration / 60, duration % 60)));
		endCallWithMessage(callEndedText, false);
	}

	public static void stopBusyTone()
	{
		CallTask.stopTone();
	}

	public static boolean isCallActive()
	{
		// All three must hold: a task exists, the end flag is not set and the task reports itself
		// connected.
		return callTask != null && !callEnded && callTask.isConnected();
	}

	/**
	 * A call to another app user (a number the app knows as a user), not to a phone line.
	 */
	public static boolean isVoipCall()
	{
		String number = CallSignaling.callState.getPhoneNumber();
		// A null number is never a VoIP call.
		return number != null && Session.isAppUser(number);
	}

	public boolean isNetworkConnected()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// True only for a connected Wi-Fi network; a mobile data connection returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static int getCallStage()
	{
		// 0 while no call task exists.
		return callTask != null ? callTask.getCallStage() : 0;
	}

	/**
	 * The far end is ringing: play the pre-ringtone once it is loaded.
	 */
	public static void onRinging()
	{
		if (soundPool == null) {
			return;
		}
		// The listener is set before the load so it sees this load finish; playCameraShutter sets
		// its own listener on the same pool, and the later one replaces the other.
		soundPool.setOnLoadCompleteListener(new RingtoneLoadListener());
		// Loaded again on every ringing, which gives a new sound id each time.
		preRingtoneSoundId = soundPool.load(Session.getContext(), RawRes.pre_ringtone, 1);
	}

	public void openMessagesAfterCall()
	{
		MainActivity.startAction(this, CallSignaling.callState.getPhoneNumber(), ActionType.MESSAGE, null, null);
		finishActivity();
	}

	/**
	 * The participants were joined into the conference group: the call continues in the
	 * conference.
	 */
	public static void updateCallUsage(long groupNumber, String callId, String callInfo)
	{
		Session.logError(TAG, "Moving call " + callId + " (" + callInfo + ") to conference " + groupNumber);
		if (callTask != null) {
			// Hands the current session id and the task's remaining credit to the conference.
			callTask.endForConference(groupNumber, CallSignaling.callState.sessionId, callTask.remainingCredit);
		}
	}

	//---------------------------------------------------------
	// Status texts

	/**
	 * Shows the status from any thread; clearDuration also blanks the duration.
	 */
	public static void setStatusText(boolean clearDuration, String text)
	{
		statusHandler.sendMessage(Message.obtain(null, 0, text));
		if (clearDuration) {
			clearDurationHandler.sendMessage(Message.obtain());
		}
	}

	public void setStatusLabel(String text)
	{
		// Sets the view directly, so it must run on the UI thread.
		statusTextView.setText(text);
	}

	public static void updateCallerName(String name)
	{
		callerNameHandler.sendMessage(Message.obtain(null, 0, Session.getContactName(name, false)));
	}

	public static void updateUnitCounter(float totalUnits, float unitsDelta, boolean showUnits, long minutes)
	{
		if (showUnits) {
			// Shown with two decimals: 3.456 units gives 3.46 followed by the units text.
			unitsHandler.sendMessage(Message.obtain(null, 0, String.format("%.2f", totalUnits) + " " + unitsText));
		}
	}

	public void updateDataUsage(int bytes)
	{
		// Integer division: 2047 bytes shows as 1 KB.
		unitsTextView.setText((bytes / 1024) + " KB");
	}

	/**
	 * The rate per minute of the call, as the charges label.
	 */
	public static void updateChargeLabels()
	{
		if (callTask == null) {
			return;
		}
		// A rate of 0.2 shows as 0.20 followed by the units text and /min.
		chargesText = String.format("%.2f", callTask.getCurrentRate()) + " " + unitsText + "/min";
		if (chargesTextView != null) {
			chargesTextView.setText(chargesText);
		}
	}

	public static void refreshCall()
	{
		// A chat's key can arrive with no call open: there is no call screen to refresh
		if (callTask == null) {
			return;
		}
		// Three separate messages refresh the secure icon, the recording state and the transfer
		// button; the recording handler gets isCallActive as its Boolean obj.
		secureIconHandler.sendMessage(Message.obtain());
		recordingStateHandler.sendMessage(Message.obtain(null, 0, Boolean.valueOf(isCallActive())));
		transferButtonHandler.sendMessage(Message.obtain());
	}

	public static void setSecureCallVisible(boolean visible)
	{
		if (visible) {
			secureCallTextView.setVisibility(View.VISIBLE);
			// Both fades start at once; after that, their listeners alternate the two labels.
			chargeTypeTextView.startAnimation(fadeOutAnimation);
			secureCallTextView.startAnimation(fadeInAnimation);
		} else {
			// clearAnimation stops both fades before the label is hidden.
			secureCallTextView.clearAnimation();
			chargeTypeTextView.clearAnimation();
			secureCallTextView.setVisibility(View.GONE);
		}
	}

	public static void showPrompt()
	{
		// The flag is set at once; the layout itself is shown later, when promptHandler runs on
		// the main thread.
		promptShowing = true;
		promptHandler.sendMessage(Message.obtain());
	}

	public static void hidePrompt()
	{
		promptShowing = false;
		// Unlike showPrompt, this changes views directly, so it must run on the UI thread.
		promptLayout.setVisibility(View.GONE);
		contactImageView.setVisibility(View.VISIBLE);
	}

	public static void showLayout(View layout)
	{
		layout.setVisibility(View.VISIBLE);
	}

	public static void hideLayout(View layout)
	{
		layout.setVisibility(View.GONE);
	}

	public void startTimer(long base)
	{
		// base is in the elapsedRealtime time base the Chronometer counts from.
		callChronometer.setBase(base);
		callChronometer.start();
		callChronometer.setVisibility(View.VISIBLE);
		// refreshCall posts the icon and button updates once timing has started.
		refreshCall();
	}

	public void stopChronometer()
	{
		if (callChronometer != null) {
			callChronometer.stop();
		}
	}

	//---------------------------------------------------------
	// Keypad

	public void showKeypad()
	{
		keypadLayout.setVisibility(View.VISIBLE);
	}

	public void appendDigit(char digit)
	{
		dialledDigits.append(digit);
		digitsTextView.setText(dialledDigits);
	}

	public void eraseDigit()
	{
		// Erasing with no digits does nothing.
		if (dialledDigits.length() > 0) {
			dialledDigits.setLength(dialledDigits.length() - 1);
			digitsTextView.setText(dialledDigits);
		}
	}

	public void playTone(int soundId)
	{
		if (soundPool != null) {
			// Full volume on both channels, priority 1, no loop, normal rate.
			soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}

	//---------------------------------------------------------
	// Quality

	/**
	 * A key pressed on the main dialpad during the call, passed on as the quality level.
	 */
	public static void setQualityLevel(int level)
	{
		if (callTask != null) {
			callTask.setQuality(level);
		}
	}

	public static byte getCallQuality()
	{
		// Falls back to the CallQuality setting before a task exists.
		return (byte) (callTask != null ? callTask.getQuality() : UserSettingsStore.getInt(SettingKey.CallQuality));
	}

	public static void setQualityIcon(int level)
	{
		if (qualityTextView != null) {
			qualityTextView.setText(String.valueOf(level));
		}
	}

	/**
	 * Steps to the next quality level (0, 1, 2, then back to 0) and has the task apply it.
	 */
	public void ChangeQuality(View view)
	{
		if (callTask != null) {
			// From quality 2, (2 + 1) % 3 gives 0.
			int next = (callTask.getQuality() + 1) % 3;
			// The new level is published through the task rather than applied here.
			callTask.publish(new String[] { CallConstants.updateQualityText, String.valueOf(next) });
		}
	}

	//---------------------------------------------------------
	// Camera and video

	public void openCameraPreview(int cameraId, Camera.PreviewCallback callback)
	{
		synchronized (lock) {
			try {
				// An open camera is reused; only the preview target and callback are set again.
				if (camera == null) {
					camera = Camera.open(cameraId);
				}
				camera.setPreviewDisplay(previewSurface.getHolder());
				camera.setPreviewCallback(callback);
				camera.startPreview();
			} catch (Exception e) {
				// On any failure the camera is released and set to null, so the next call tries to
				// open it again.
				Session.logError(TAG, "Unable to open camera " + cameraId, e);
				if (camera != null) {
					camera.setPreviewCallback(null);
					camera.release();
				}
				camera = null;
			}
		}
	}

	public void releaseCamera()
	{
		synchronized (lock) {
			if (camera != null) {
				// The callback is cleared before stopPreview so no frame arrives during release.
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

	public static void restartPreview(CallActivity callActivity, Integer cameraId, Camera.PreviewCallback callback)
	{
		// Release then open, so the given camera id always takes effect.
		callActivity.releaseCamera();
		callActivity.openCameraPreview(cameraId, callback);
	}

	/**
	 * The video button: starts sending the front camera, or stops it and shows the avatar again.
	 */
	public void resumeVideoState()
	{
		// A non-null camera means video is on, so the button turns it off; otherwise the restart
		// message carries camera id 1.
		if (camera != null) {
			releaseCamera();
			shutterHandler.sendMessage(Message.obtain());
		} else {
			previewRestartHandler.sendMessage(Message.obtain(null, 0, Integer.valueOf(1)));
		}
	}

	/**
	 * The quick picture button: the next frame is captured and sent as a still.
	 */
	public void takeQuickPicture(View view)
	{
		// The flag is set before the thread starts, so the capture code sees it.
		captureRequested = true;
		new Thread(new AvatarRefreshRunnable(this)).start();
	}

	/**
	 * The far end sends HD video: show the surface and draw what the task receives.
	 */
	public static void startVideoCheck()
	{
		// Nothing happens unless both the surface and a task exist.
		if (hdSurfaceView != null && callTask != null) {
			hdSurfaceView.setVisibility(View.VISIBLE);
			hdSurfaceView.startDrawing(callTask);
		}
	}

	public static void startVideoIfAllowed()
	{
		// Needs both the AllowVideoCalls setting and a call to an app user.
		if (UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls) && isVoipCall()) {
			callScreenHandler.sendMessage(Message.obtain());
		}
	}

	public static void playCameraShutter()
	{
		if (soundPool == null) {
			return;
		}
		// Loaded again on each call, which replaces the ringing listener on the shared pool.
		soundPool.setOnLoadCompleteListener(new ShutterLoadListener());
		cameraShutterSoundId = soundPool.load(Session.getContext(), RawRes.camera_shutter, 1);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int side)
	{
		// Always square; a source that is not square is stretched to side by side.
		return Bitmap.createScaledBitmap(bitmap, side, side, true);
	}

	/**
	 * Scales to width by height and passes the result once more through JPEG at the given quality,
	 * so low quality tiles start from an already coarse picture.
	 */
	public static Bitmap rescaleBitmap(Bitmap bitmap, int width, int height, int jpegQuality)
	{
		// The JPEG round trip puts its compression artefacts into the returned bitmap, and a lower
		// jpegQuality gives coarser output.
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	//---------------------------------------------------------
	// Record, secure call and transfer

	public void toggleRecording(View view)
	{
		if (callTask != null) {
			// Flips the engine's current recording flag.
			callTask.getEngine().setRecordingEnabled(!callTask.getEngine().isRecordingEnabled());
		}
	}

	public void toggleSecureCall(View view)
	{
		if (callTask != null) {
			callTask.getEngine().setEncryptionEnabled(!callTask.getEngine().isEncryptionEnabled());
			// The icon update is posted to the main thread, not set here.
			secureIconHandler.sendMessage(Message.obtain());
		}
	}

	public void transferCall(View view)
	{
		startActivity(new Intent(this, TransferUserActivity.class));
	}

	public void toggleLoudspeaker(View view)
	{
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
		// The button shows the state read back from AudioManager after the change.
		view.setSelected(audioManager.isSpeakerphoneOn());
	}
}
