/*
 * Runs one voice call from dialling or answering through to teardown: a constructor builds a
 * VoipCallSession from user settings and calls initCall, then doInBackground hands off to runCall.
 * runCall reserves a route through reserveAndConnect when isIncoming() is true, opens audio,
 * starts billing with startTimer and blocks in engine.runCallLoop(); its finally block always runs
 * cleanUp, stores usage and schedules the end-of-call runner. Background steps send string keys
 * through publishProgress, and handleProgress acts on them, so any new key needs a branch there.
 * Tone players, quality, dataMode and the billing intervals are static, so every CallTask shares
 * them; toneLock guards changes to the players.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;

import com.peltadex.android.horizoncalllibrary.CallConstants;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CallRole;
import com.peltadex.android.horizoncalllibrary.RawRes;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.VoipCallSession;
import com.peltadex.android.horizoncalllibrary.audio.AudioEngine;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.StreamProfile;
import com.peltadex.android.horizoncalllibrary.account.AccountKey;
import com.peltadex.android.horizoncalllibrary.account.Opcodes;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.voicemail.PlaybackParams;
import com.peltadex.android.horizoncalllibrary.voicemail.AbstractTimedTask;
import com.peltadex.android.horizoncalllibrary.node.FlagPair;
import com.peltadex.android.horizoncalllibrary.node.NodeProtocol;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CallTask extends SafeAsyncTask
{
	/**
	 * Starting balance in currency units, taken from the sponsor balance (stored in hundredths and
	 * divided by 100) or from the account; runCall's finally block turns it back into hundredths
	 * to work out what sponsor credit is left.
	 */
	public float creditBalance;

	protected CallActivity activity;
	private static String logTag2 = CallTask.class.getName();

	protected int callIndex;
	/**
	 * Created by initTones and released and nulled by stopTone; the HoldCall branch and
	 * playBusyTone rebuild it with initTones when it is null.
	 */
	protected static SoundPool soundPool;
	protected static int busyToneId;
	protected static int qualityToneId;
	/**
	 * Stream id returned by soundPool.play in playBusyTone, used by stopTone to stop that
	 * playback.
	 */
	protected static int busyStreamId;
	/**
	 * Stream id from the HoldCall tone, unloaded by stopTone.
	 */
	protected static int holdStreamId;

	/**
	 * Quality at call start; cleanUp writes it back to the CallQuality setting when the quality
	 * changed during the call.
	 */
	private static int savedQuality;

	protected static AbstractTimedTask customTone;

	private boolean videoEnabled = false;

	/**
	 * Static, so one value serves all instances; 0 and 1 pick specific rate levels in
	 * getPrimaryRate and getSecondaryRate, and any other value picks the default level.
	 */
	public static int quality;
	/**
	 * Result of shouldPlayTone: true shows data usage through a one-second HeartbeatTask, false
	 * bills units through KeepAliveTask and updateUnits.
	 */
	public static boolean dataMode;

	/**
	 * 0 after initCall, 1 while reserving, 2 once media starts in runCall, 3 in runCall's finally
	 * block.
	 */
	protected int callStage;
	private byte callCode = 0;

	protected static int codecState;
	protected static int codecMode;
	protected static int codecFlag;

	/**
	 * Both constructors set it true and stopTone clears it; playCustomTone plays only while it is
	 * true.
	 */
	private volatile static boolean toneActive = true;
	protected static MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Held whenever mediaPlayer, soundPool or customTone are replaced or released, so starting and
	 * stopping a tone do not interleave.
	 */
	private static final Object toneLock = new Object(); 
	protected static int soundPriority = 1;

	/**
	 * Billing intervals in seconds, loaded from the account in initCall; the first covers the
	 * opening charge and the second each later charge.
	 */
	protected static int firstInterval = 1;
	protected static int secondInterval = 1;

	protected Timer updateTimer = new Timer();
	protected String phoneNumber;
	protected CallStatus callState;

	protected String callStartTime;
	/**
	 * SystemClock.elapsedRealtime() in milliseconds when billing began; 0 means billing never
	 * started, so runCall's finally block records a duration of 0.
	 */
	public long startTime = 0;
	protected String endReason;
	/**
	 * Charged units, truncated to five decimals after each increment; roundToTwo rounds it up for
	 * display and deduction.
	 */
	public float totalUnits = 0.0f;
	protected float unitsDelta;
	protected float roundedTotal;

	protected int retryCount = 0;

	private static boolean tonePending = false;

	private FlagPair listener;

	protected long sponsorId = 0;

	protected boolean connected = false;
	protected boolean ended = false;

	protected boolean autoRetry = true;
	protected boolean ringReminder = false;

	protected boolean echoCancel = false;

	protected boolean sponsored = false;

	public float remainingCredit = 0.0f;

	private volatile boolean stopped = false;


	/**
	 * Zeroed by initCall at the start of each call.
	 */
	protected static byte[] silenceBuffer = new byte[1600];

	AudioEngine audioEngine = null;

	private BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver(this);

	private static int lastBufferSize = -1;
	/**
	 * Playback buffer size chosen in initAudioTrack.
	 */
	private static int audioBufferSize = -1;

	private final boolean secureCalls;

	private ConcurrentLinkedQueue<ByteBuffer> pendingFrames;

	VoipCallSession engine;

	/**
	 * Carries message 1000011, which scheduleTimeout posts and cancelPrompt removes.
	 */
	protected final Handler uiHandler = new CallActivityHandler(this);



	/**
	 * Builds the session with the given role only when hideIncomingCalls is true, and as Callee
	 * otherwise; the state starts as ANSWERED. initCall runs before phoneNumber and callIndex are
	 * assigned, so it reads the number from CallSignaling.callState. It may also replace
	 * qualityOverride: with the setting for an out-of-call Caller, or with 0 while
	 * Session.isInCall.
	 */
	public CallTask(CallActivity callActivity,String phoneNumber, int index, byte qualityOverride, CallRole role, boolean hideIncomingCalls)
	{
		audioEngine = new AudioEngine(this);

		engine = new VoipCallSession(MediaStorage.recordingsDir, UserSettingsStore.getBoolean(SettingKey.RecordingEnabled), audioEngine, 
								     UserSettingsStore.getBoolean(SettingKey.AllowCallRejoining), hideIncomingCalls,
								     hideIncomingCalls ? role : CallRole.Callee,
								     qualityOverride, CallDetails.callStatus, 
								     UserSettingsStore.getInt(SettingKey.Control_Packet_Frequency), 
								     false,
								     UserSettingsStore.getBoolean(SettingKey.AllowAutomaticQualitySwitching),
								     UserSettingsStore.getBoolean(SettingKey.EnableAutomaticQualitySwitching),
								     UserSettingsStore.getInt(SettingKey.Quality_Switch_Threshold),
								     UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls),
								     UserSettingsStore.getBoolean(SettingKey.EchoCancel),
								     hideIncomingCalls,
								     UserSettingsStore.getBoolean(SettingKey.AllowSecureCalls));

		// These queues are static and shared, so frames left from an earlier call are dropped
		// before this one starts.
		VoipCallSession.videoFrames.clear();
		VoipCallSession.mediaQueue.clear();

		secureCalls = UserSettingsStore.getBoolean(SettingKey.AllowSecureCalls);
		videoEnabled = UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls);
		pendingFrames =  new ConcurrentLinkedQueue<ByteBuffer>();


		engine.setRecordingEnabled(false);

		toneActive = true;
		activity = callActivity;

		callState = CallStatus.ANSWERED;


		quality = qualityOverride;
		savedQuality = quality;


		sponsored = false;

		initCall();

		this.phoneNumber = phoneNumber;
		this.callIndex = index;
	}


	/**
	 * Builds a Caller session whose quality comes from the CallQuality setting. endReason starts
	 * as "Busy", so if reserveAndConnect fails, runCall returns -2 and cleanUp records "Busy" as
	 * the reason.
	 */
	public CallTask(CallActivity callActivity, boolean redial, boolean timeoutNotice) 
	{
		audioEngine = new AudioEngine(this);

		engine = new VoipCallSession(MediaStorage.recordingsDir, UserSettingsStore.getBoolean(SettingKey.RecordingEnabled), audioEngine, 
									 UserSettingsStore.getBoolean(SettingKey.AllowCallRejoining), false, CallRole.Caller, 
									 UserSettingsStore.getInt(SettingKey.CallQuality), CallDetails.callStatus, 
									 UserSettingsStore.getInt(SettingKey.Control_Packet_Frequency), 
									 true,
									 UserSettingsStore.getBoolean(SettingKey.AllowAutomaticQualitySwitching),
									 UserSettingsStore.getBoolean(SettingKey.EnableAutomaticQualitySwitching),
									 UserSettingsStore.getInt(SettingKey.Quality_Switch_Threshold),
									 UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls),
									 UserSettingsStore.getBoolean(SettingKey.EchoCancel),
									 false,
									 UserSettingsStore.getBoolean(SettingKey.AllowSecureCalls));

		VoipCallSession.videoFrames.clear();
		VoipCallSession.mediaQueue.clear();

		secureCalls = UserSettingsStore.getBoolean(SettingKey.AllowSecureCalls);
		videoEnabled = UserSettingsStore.getBoolean(SettingKey.AllowVideoCalls);
		pendingFrames =  new ConcurrentLinkedQueue<ByteBuffer>();

		getEngine().setRecordingEnabled(false);

		// Keep a reference to the activity
		setActivity(callActivity);

		toneActive = true;
		callState = CallStatus.DIALLED;
		autoRetry = redial;
		endReason = "Busy";
		ringReminder = timeoutNotice;

		// The call counts as sponsored when the signalling state is marked answered; this decides
		// which balance initCall and runCall load.
		sponsored = CallSignaling.callState.isAnswered();

		CallManager.markUpdateTime();

		// Initialize
		initCall();

		// Copies the localised texts into the shared CallConstants fields so code outside the
		// activity can show them.
		CallConstants.noConnectionText = Strings.noConnectionMessage;
		CallConstants.callEndedText = CallActivity.callEndedText;
		CallConstants.busyText = CallActivity.busyErrorText;
		CallConstants.outOfCreditText = Strings.outOfCreditMessage;

	}


	/**
	 * Initialize the sound pool to play the busy and quality change tones
	 */
	private static void initTones()
	{

		// A pool of up to five streams on the music stream; load returns sample ids at once while
		// decoding continues, and play later uses these ids.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		busyToneId = soundPool.load(Session.getContext(), RawRes.signal_warning, soundPriority);
		qualityToneId = soundPool.load(Session.getContext(), RawRes.voice_quality, soundPriority);

		soundPool.setVolume(busyToneId, 1.0f, 1.0f);
	}     


	private void startTimer()
	{
		// Records the start and publishes StartTimer so the UI chronometer starts, then charges
		// the opening interval straight away through updateUsage.
		startTime = SystemClock.elapsedRealtime();
		publishProgress(new String[] { "StartTimer" });
		updateUsage();

		// If data only mode
		if (dataMode)
		{
			// Data mode refreshes every 1000 ms, starting at once.
			updateTimer.scheduleAtFixedRate(new HeartbeatTask(this), 0, 1000);	
		}
		// If normal mode
		else
		{
			// Normal mode ticks first after firstInterval seconds and then every secondInterval
			// seconds; for example, 60 and 30 give ticks at 60 s, 90 s, 120 s. finishCall cancels
			// this Timer, and a cancelled Timer cannot take new tasks.
			updateTimer.scheduleAtFixedRate(new KeepAliveTask(this), firstInterval * 1000, secondInterval * 1000);
		}	
	}



	/**
	 * Run the audio mode setter after a short delay
	 */
	private void scheduleDelayedStart()
	{
		// Runs AudioModeSetter once, 500 ms after media start, on its own one-thread scheduler.
		ScheduledExecutorService scheduledExecutorService =
				Executors.newScheduledThreadPool(1);

		scheduledExecutorService.schedule(new AudioModeSetter(this),
				500, TimeUnit.MILLISECONDS);	
	}


	public static float roundToFive(float value)
	{	
		// Uses Float.toString so the decimal digits are the float's printed form, then truncates
		// toward zero: 0.123456 gives 0.12345 and -0.123456 gives -0.12345.
		return new BigDecimal(Float.toString(value)).setScale(5, BigDecimal.ROUND_DOWN).floatValue();
	}


	private static float getPrimaryRate()
	{
		// Quality 0 uses volumeLevel, 1 uses brightnessLevel, and anything else keeps zoomLevel;
		// reserveAndConnect sets all three to 0 for "##" numbers.
		float rate = Session.zoomLevel;

		if (quality == 0)
		{
			rate = Session.volumeLevel;
		}
		else if (quality == 1)
		{
			rate = Session.brightnessLevel;
		}

		return rate;
	}


	public static boolean shouldPlayTone(boolean incoming)
	{
		// True for an incoming call that is local or has a zero primary rate, for any account that
		// is not prepaid, or for an outgoing call on an account that is not postpaid. For example,
		// an incoming prepaid call with a primary rate of 0.05 that is not local gives false, so
		// it is billed in units.
		return (incoming && CallSignaling.callState.isLocalCall) || (incoming && getPrimaryRate() == 0.0) ||
				(!CallSignaling.userAccount.prepaid) || (!incoming && !CallSignaling.userAccount.isPostpaid());
	}


	private static float getSecondaryRate()
	{
		// Same quality selection as getPrimaryRate, over the scale, pitch and rate levels.
		float rate = Session.rateLevel;

		if (quality == 0)
		{
			rate = Session.scaleLevel;
		}
		else if (quality == 1)
		{
			rate = Session.pitchLevel;
		}

		return rate;
	}


	private void resetAudioEngine()
	{
		audioEngine.releasePlayer();
	}


	private void releaseMic()
	{
		try
		{
			// Stops recording only when the state reads 3, then releases the recorder; a
			// NullPointerException is logged, so holdCall and cleanUp still carry on.
			if (audioEngine.isReady())
			{
				// If the state is grabbed, ensure that it is turned off
				if (audioEngine.getRecordingState() == 3)
				{
					audioEngine.stopRecording();
				}

				// Call release
				audioEngine.releaseRecorder();	
			}
		}
		catch (NullPointerException ex)
		{
			Session.logError(logTag2, "NPE releasing the mic! " + ex);
		}	
	}


	public static float roundToTwo(float value)
	{	
		// Rounds toward positive infinity at two decimals, so charges round up: 0.49001 becomes
		// 0.5 and 0.12 stays 0.12.
		return new BigDecimal(Float.toString(value)).setScale(2, BigDecimal.ROUND_CEILING).floatValue();
	}


	public static void playCustomTone(String tonePath)
	{		

		Session.logError(logTag2, "Will attempt to play custom progress media: " + tonePath);

		// stopTone clears toneActive before the new tone starts, so once one custom tone has been
		// requested, later calls on this task return without playing.
		if (toneActive)
		{
			try
			{
				// Stop any playing tone
				stopTone();

				// ".mp3" paths loop through MediaPlayer on the voice-call stream and ".spx" paths
				// go to AbstractTimedTask; any other suffix plays nothing.
				if (tonePath.endsWith(".mp3"))
				{
					Uri uri =  Uri.parse(tonePath);

					synchronized (toneLock)
					{
						mediaPlayer = new MediaPlayer();

						if (mediaPlayer != null)
						{
							mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
							mediaPlayer.setDataSource(Session.getContext(), uri);
							mediaPlayer.prepare();
							mediaPlayer.setLooping(true);
							mediaPlayer.start();		
						}
					}

				}
				else if (tonePath.endsWith(".spx"))
				{
					synchronized (toneLock)
					{
						customTone = new AbstractTimedTask(-1, 1, false, 0, tonePath);
						customTone.executeSafely(new PlaybackParams[0]);					
					}

				}

			}
			catch (IllegalArgumentException ex)
			{
				// Failures from the data source, permissions, player state or I/O are logged, and
				// the call goes on without a tone.
				MediaStorage.logThrowable(logTag2, "PlayCustomCallTone Exception", ex);
			}
			catch (SecurityException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayCustomCallTone Exception", ex);
			}
			catch (IllegalStateException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayCustomCallTone Exception", ex);
			}
			catch (IOException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayCustomCallTone Exception", ex);
			}
		}
	}


	public static void stopTone()
	{

		try
		{
			synchronized (toneLock)
			{
				// Cleared first, so a playCustomTone that starts after this returns without
				// playing.
				toneActive = false;  


				if (mediaPlayer != null)
				{
					mediaPlayer.stop();
					mediaPlayer.release();
					// Set to null so later stop calls and lock holders see that no player exists.
					mediaPlayer = null;
				}


				if (soundPool != null)
				{
					soundPool.stop(busyStreamId);
					soundPool.stop(qualityToneId);

					soundPool.unload(busyStreamId);
					soundPool.unload(holdStreamId);

					soundPool.release();
					// Set to null so the HoldCall branch and playBusyTone rebuild the pool with
					// initTones.
					soundPool = null;
				}

				if (customTone != null)
				{
					customTone.stop();
					customTone = null;
				}
			}
		}
		catch (IllegalStateException ex)
		{
			// If any release step throws IllegalStateException, the steps after it are skipped for
			// this call and the exception is logged.
			MediaStorage.logThrowable(logTag2, "StopTone", ex);
		}
	}



	/**
	 * Run the call process as an asynchronous task
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected Integer runCall(Void... params)
	{
		// Result 0 means the call ran; -2 means the reserve failed, -3 means the recorder state
		// was not 1, and -4 means audioEngine.isClosed() was false. An early return still runs the
		// finally block.
		Integer result = 0;


		try
		{
			// Gives this worker thread audio priority for the whole call, including runCallLoop.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// Update the sponsor code/credit display
			if (sponsored)
			{
				// The sponsor balance is kept in hundredths, so 250 becomes 2.50.
				creditBalance = (float)Session.getAdvertCurrentBalance(CallSignaling.callState.getAnswerTime()) / 100f;
			}
			else
			{
				creditBalance = CallSignaling.userAccount.getBalance();
			}

			Session.logError(logTag2, "Using Sponsored Call: " + sponsored);

			// Set back to true in the finally block on every exit path.
			Session.setAvailable(false);

			// Only this branch reserves a route; if the reserve fails, the tone is stopped and -2
			// is returned before any audio is opened.
			if (isIncoming())
			{
				// Reserve and Connect
				boolean setupResult = reserveAndConnect(autoRetry);
				if (!setupResult)
				{
					result = -2;
					stopTone();

					getEngine().setRecordingEnabled(false);
					return result;
				}
				else
				{
					Session.logError(logTag2, "Call setup complete, starting UDP:");
					stopTone();
					getEngine().setRecordingEnabled(false);
				}

			}

			// Prepare engine
			String room = CallSignaling.callState.getPhoneNumber();
			// The check uses the parsed long, so leading zeros are dropped: "0015551234" becomes
			// 15551234, which starts with "1555" and is replaced by its alias. A non-numeric
			// number throws here and ends as "CallDropped".
			if (StringUtils.isNotBlank(room) && String.valueOf(Long.parseLong(room)).startsWith("1555"))
			{
				room = String.valueOf(Session.getAliasForUserExt(Long.parseLong(room)));
			}

			boolean allowEncryption = UserSettingsStore.getBoolean(SettingKey.AllowSecureCalls);

			// The flag returned here sets encryption on the engine, and in the finally block it
			// decides whether a recent-call entry is saved.
			connected = audioEngine.open(room, connected, allowEncryption);

			engine.setEncryptionEnabled(connected);

			Session.setBillingActive(true);

			// Grab a reference to the audio manager
			if (Session.audioManager == null)
			{
				Session.audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE);
			}

			// Devices flagged by DeviceQuirks use MODE_IN_CALL; other devices on Honeycomb or
			// later use MODE_IN_COMMUNICATION, and older ones keep their mode.
			if (DeviceQuirks.needsUnmutedMic())
			{
				Session.audioManager.setMode(AudioManager.MODE_IN_CALL);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				Session.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}

			// Mic on by default
			Session.audioManager.setMicrophoneMute(false);

			// Set up the audio track at max volume
			initAudioTrack();

			// This publishes "Not Supported", which has no branch of its own in handleProgress, so
			// it reaches the generic status display.
			if (!audioEngine.isClosed())
			{
				publishProgress(new String[] { "Not Supported" });
				result = -4;
				return result;
			}


			if (audioEngine.getRecorderState() != 1)
			{
				publishProgress(new String[] { CallActivity.audioErrorText });
				result = -3;
				return result;
			}

			// Billing starts only after both audio checks pass, so a setup that fails bills
			// nothing and records a duration of 0.
			startTimer();

			int codecId = Session.getCallQualityRating(quality);
			int echoTail = UserSettingsStore.getInt(SettingKey.EchoTailLength);
			// The delay buffer setting is offset by 5, so a setting of 10 passes 15.
			int echoFilter = UserSettingsStore.getInt(SettingKey.EchoDelayBufferSize) + 5;

			// Set the codec details
			String modelInfo =	NodeProtocol.getDeviceInfo();
			// Trimming is on only for API 21 to 24 and when the device info does not contain
			// "Meizu".
			boolean trimDecoded = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
					Build.VERSION.SDK_INT < 25 &&
					!modelInfo.contains("Meizu");

			engine.configureCodec(codecId, echoTail, echoFilter, false, true, trimDecoded);

			publishProgress(new String[] { "UpdateQuality" });

			// Set the per minute charging rate
			publishProgress(new String[] { "UpdateChargeRate" });

			callStage = 2;
			scheduleDelayedStart();

			// Load and run start handlers
			CallActivity.startVideoIfAllowed();
			Session.logError(logTag2, "Starting voice.");
			CallActivity.audioStartHandler.sendMessage(Message.obtain());
			CallActivity.videoStartHandler.sendMessage(Message.obtain());

			long callSessionId = 0;
			String remoteHost = "";
			int port = 0;

			// Outgoing and Callee sessions take the session id, port and host from the signalling
			// state; any other role takes them from the last reserve result.
			if (engine.isOutgoing())
			{
				callSessionId = CallSignaling.callState.sessionId;
				Session.logError(logTag2, "conversationId: " + CallSignaling.callState.sessionId);
				port = CallSignaling.callState.getTcpPort();
				remoteHost = CallSignaling.callState.extraInfo;
			}
			else if (engine.getRole() == CallRole.Callee)
			{
				callSessionId = CallSignaling.callState.sessionId;
				Session.logError(logTag2, "conversationId: " + CallSignaling.callState.sessionId);
				port = CallSignaling.callState.getTcpPort();
				remoteHost = CallSignaling.callState.extraInfo;
			}
			else
			{
				UdpDetails details = ClientRouting.getReserveResult();

				callSessionId = details.getReserveResponseConversationId();
				port = details.getReserveResponseTcpPort();

				remoteHost = details.getReserveResponseTerminalId();
			}

			engine.setSessionId(callSessionId);
			engine.setPort(port);
			engine.setHostAddress(remoteHost);
			engine.setConnectedViaWifi(activity.isNetworkConnected());
			engine.setAppToAppCall(CallActivity.isVoipCall());
			engine.setInitByte(CallDetails.callStatus);

			if (engine.isConnectedViaWifi())
			{
				CallActivity.qualitySetting = StreamProfile.resetCurrent();
			}

			engine.setDestination(CallSignaling.callState.getUdpIp());
			engine.setCallPort(CallSignaling.callState.getUdpPort());
			engine.setPendingAddress(String.valueOf(Session.getAliasForUserExt(Long.parseLong(room))));
			engine.setPendingAddress(CallSignaling.callState.toInternationalNumber(CallSignaling.callState.getDialledNumber()));
			engine.setServerHost(room);
			engine.setEncryptionEnabled(connected);
			engine.setNetworkInfo(CallActivity.qualitySetting);

			engine.setInitByte(CallDetails.callStatus);

			// Runs the call until it ends and returns the text kept as endReason, which cleanUp
			// passes on with the call record.
			endReason = engine.runCallLoop();

			ended = true;
		}
		catch (Exception ex)
		{
			// Any failure during setup or the call loop is reported as "CallDropped".
			ended = true;

			MediaStorage.logThrowable(logTag2, "IpPhone Main", ex);
			endReason = "CallDropped";
		}
		finally
		{
			// Runs after success, after an early return and after an exception, so billing,
			// availability and audio are always reset.
			Session.setBillingActive(false);

			callStage = 3;
			ClientRouting.endReserve();

			ended = true;

			try
			{
				// An InterruptedException from cleanUp is printed, and the rest of this block
				// still runs.
				cleanUp();
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}

			float total = 0.0f;

			// Stores the mean of the loss samples: 1.0, 2.0 and 3.0 give "2.0"; a null or empty
			// history gives "0.00".
			if (engine.getLossHistory() != null && engine.getLossHistory().size() > 0)
			{
				for (float loss : engine.getLossHistory())
				{
					total += loss;
				}				
				Session.lastCallPacketLoss = String.valueOf(total / engine.getLossHistory().size());
			}
			else
			{
				Session.lastCallPacketLoss = "0.00";
			}


			UserSettingsStore.setInt(SettingKey.DropNPacket, 0);

			// Duration is in whole seconds. Units are hundredths of the rounded-up total: a total
			// of 0.49001 becomes 0.5 and then 50.
			int duration = startTime > 0 ? (int)((SystemClock.elapsedRealtime() - startTime) / 1000L) : 0;
			int units = (int)(roundToTwo(totalUnits) * 100f);

			int bytes = engine.getBytesReceived() + engine.getBytesSent();

			// Add the call to the recent list
			if (!connected)
			{
				Session.saveRecentCall(new CallRecord(getCallState(), CallSignaling.callState.getDialledNumber(), duration, units, bytes));
			}

			// If it was a sponsored call
			if (CallSignaling.callState.isAnswered())
			{
				// Remaining sponsor credit in hundredths: a balance of 2.50 and 50 units used
				// store 200.
				int sponsorBalance = (int)(creditBalance * 100f) - units;
				Session.updateAdvertBalance(CallSignaling.callState.getAnswerTime(), sponsorBalance);
				CallSignaling.callState.clearAnswerInfo();

				Session.logError(logTag2, "Remaining Sponsor Credit: " + remainingCredit);
				Session.logError(logTag2, "Remaining Sponsor Credit Integer: " + sponsorBalance);
			}

			ScheduledExecutorService scheduledExecutorService =	Executors.newSingleThreadScheduledExecutor();
			// EndCallRunner runs 10 seconds after the call has been torn down.
			scheduledExecutorService.schedule(new EndCallRunner(this), 10, TimeUnit.SECONDS);

			try
			{
				// A NullPointerException while posting the dialpad reset is ignored, so
				// availability and the online flag are still reset.
				MainActivity.getInstance().runOnUiThread(new DialpadResetRunner(this));
			}
			catch (NullPointerException ex)
			{
			}

			Session.setAvailable(true);
			Session.setBillingActive(false);

			Session.isOnline = false;
		}

		// Return the result
		return result;
	}


	public boolean isActive()
	{
		// Returns the flag that setMuted writes.
		return engine.isRejoining();
	}


	public VoipCallSession getEngine()
	{
		return engine;
	}


	/**
	 * Hang-up: the remote side is notified on its own thread only when a transport exists. The
	 * audio cleanup runner is then scheduled four times, 1 s apart, each on a new single-thread
	 * scheduler; then billing stops, any route workers are cancelled and availability is restored.
	 * userInitiated is not read.
	 */
	public void EndCall(boolean userInitiated)
	{
		endReason = "CallerHangUp";

		if (engine.getTransport() != null)
		{
			new Thread(new DisplayNotifier(this)).start();			
		}

		CallDetails.clearCallLog();
		CallDetails.dialPending();

		cancelPrompt();
		stopTone();

		// Cleanup the audio engine repeatedly after returning
		CleanupRunner runner = new CleanupRunner(this);
		Executors.newSingleThreadScheduledExecutor().schedule(runner, 1000, TimeUnit.MILLISECONDS);
		Executors.newSingleThreadScheduledExecutor().schedule(runner, 2000, TimeUnit.MILLISECONDS);
		Executors.newSingleThreadScheduledExecutor().schedule(runner, 3000, TimeUnit.MILLISECONDS);
		Executors.newSingleThreadScheduledExecutor().schedule(runner, 4000, TimeUnit.MILLISECONDS);


		getEngine().setRecordingEnabled(false);

		DialpadFragment.signalScreenUpdate();
		Session.setBillingActive(false);
		ended = true;


		if (ClientRouting.routeRequest != null)
		{
			ClientRouting.routeRequest.cancelWorkers();
		}


		Session.setAvailable(true);
		Session.setBillingActive(false);
	}


	public CallActivity getActivity() 
	{
		return activity;
	}


	public void setActivity(CallActivity callActivity)
	{
		this.activity = callActivity;
	}



	protected void updateUnits()
	{
		// Incoming calls use the primary rate and outgoing ones the secondary rate.
		float rate = 0;

		if (isIncoming())
		{
			rate = getPrimaryRate();
		}
		else
		{
			rate = getSecondaryRate();
		}

		long timeNow = (SystemClock.elapsedRealtime() - startTime) / 1000;

		// If the first interval has elapsed 
		if (timeNow >= firstInterval)
		{
			// After the first interval, each tick adds rate × secondInterval / 60: rate 0.06 and a
			// 30 s interval add 0.03. The opening charge from startTimer at t=0 falls in the else
			// branch: with firstInterval 60 it adds 0.06.
			unitsDelta = rate * ((float)secondInterval / 60f);
			unitsDelta = roundToFive(unitsDelta);
		}
		else
		{
			unitsDelta = rate * ((float)firstInterval / 60f);
		}

		totalUnits += unitsDelta;
		// The total is truncated after each increment, so small float errors do not build up
		// beyond five decimals.
		totalUnits = roundToFive(totalUnits);

		// Only display two decimal places
		roundedTotal = roundToTwo(totalUnits);

		Session.logError(logTag2, "Units " + unitsDelta + "      Total Consumed: " + totalUnits);
	}



	public void setQuality(int quality)
	{
		// This writes the static field, so the quality used for rates changes for every CallTask.
		this.quality = quality;
		engine.setQualityLevel(quality);
	}


	/**
	 * Ends this call to start a conference: the ids and remaining credit go out on a
	 * ProgressUpdater thread when a transport exists. Unlike EndCall, it does not set ended or
	 * change billing or availability.
	 */
	public void endForConference(long conversationId, long callSessionId, float creditRemaining)
	{
		endReason = "CallEndStartConference";

		if (engine.getTransport() != null)
		{
			new Thread(new ProgressUpdater(this, conversationId, callSessionId, creditRemaining)).start();
		}

		cancelPrompt();
		stopTone();

		getEngine().setRecordingEnabled(false);

		DialpadFragment.signalScreenUpdate();
	}


	public void setListener(FlagPair listener)
	{
		this.listener = listener;
	}


	protected void finishCall(Integer result) 
	{
		// Runs once the background work returns. It resets the shared call status to -1, cancels
		// the billing Timer for good, stops the chronometer and turns the speaker off. startTime
		// returns to 0 so no stale duration is shown.
		super.onPostExecute(result);

		CallDetails.callStatus = -1;

		stopTone();
		Session.setBillingActive(false);
		updateTimer.cancel();
		activity.stopChronometer();
		DialpadFragment.signalScreenUpdate();

		startTime = 0;

		stopTone();
		getEngine().setRecordingEnabled(false);

		if (Session.audioManager != null)
		{
			Session.audioManager.setSpeakerphoneOn(false); 
		}

	}


	protected void handleProgress(String... values)
	{ 
		try
		{
			// values[0] is the key and any later entries are its arguments. Keys without a branch,
			// such as reserve error messages, "Not Supported" or the audio error text, fall
			// through to the final else, which stops the chronometer and shows the text as the
			// call status.
			String progress = (String)values[0];

			if (progress.equals("UpdateData"))
			{
				int bytes = engine.getBytesReceived() + engine.getBytesSent();

				activity.updateDataUsage(bytes);
			}
			else if (progress.equals("UpdateUnits"))
			{
				// Elapsed whole minutes shown next to the unit counter.
				long duration = (SystemClock.elapsedRealtime() - startTime) / 60000;
				CallActivity.updateUnitCounter(roundedTotal, roundToTwo(roundToFive(unitsDelta)), true, duration);
			}
			else if (progress.equals("InstructionSetConnecting"))
			{	
				CallActivity.setStatusText(false, Strings.connectingMessage);
			}
			else if (progress.equals("InstructionSetCalling"))
			{
				CallActivity.setStatusText(false, Strings.callingMessage);
			}
			else if (progress.equals("InstructionSetRinging"))
			{
				CallActivity.setStatusText(false, Strings.ringingMessage);
			}

			else if (progress.equals("StartTimer"))
			{
				Session.setBillingActive(true);
				activity.startTimer(startTime);	
			}

			else if (progress.equals(CallConstants.qualityChangeKey))
			{			
				// A badly formed level throws NumberFormatException, which the outer catch logs.
				Integer level = Integer.parseInt(values[1]);
				CallActivity.setQualityIcon(level);

				quality = level;

				CallActivity.updateChargeLabels();
			}
			else if (progress.equals("UpdateQuality"))
			{			
				CallActivity.setQualityIcon(quality);
			}
			else if (progress.equals(CallConstants.updateQualityText))
			{
				int newQuality = Integer.parseInt(values[1]);

				// Notifies the new level on its own executor, then stores it as the saved quality
				// setting and applies it to the engine codec.
				Executors.newSingleThreadExecutor().execute(new LevelNotifier(this, newQuality));

				quality = newQuality;
				UserSettingsStore.setInt(SettingKey.CallQuality, newQuality);
				CallActivity.setQualityIcon(newQuality);

				applyQuality(newQuality);
			}
			else if (progress.equals("ShowHdVideoUi"))
			{			
				CallActivity.startVideoCheck();
			}
			else if (progress.equals("UpdateChargeRate"))
			{			
				CallActivity.updateChargeLabels();
			}
			else if (progress.equals("HoldCall"))
			{
				// stopTone may have released the pool, so it is rebuilt before the hold tone plays
				// once with no loop.
				if (soundPool == null)
				{
					initTones();
				}

				holdStreamId = soundPool.play(qualityToneId, 1, 1, 1, 0, 1);
				activity.setStatusLabel(CallActivity.onHoldText);
			}
			else if (progress.equals("ShowMessage"))
			{
				String message = (String)values[1];

				if (message != null)
				{
					activity.setStatusLabel(message);	
				}
			}
			else if (progress.equals("Resumed!"))
			{
				// Get the dialled number
				String dialledNumber = null;

				// This branch ignores values[1] and reads the number from the signalling state.
				// reserveAndConnect calls it directly with the formatted number.
				if (engine.isUseAlternateInit())
				{
					dialledNumber = CallSignaling.callState.getDialledNumber();
				}
				else
				{
					dialledNumber = CallSignaling.callState.getPhoneNumber();
				}

				try
				{
					dialledNumber = CallSignaling.callState.toInternationalNumber(dialledNumber);
					// If parsing fails, the number stays as far as the conversion got and no "00"
					// prefix is added.
					dialledNumber = String.valueOf(Session.getAliasForUserExt(Long.parseLong(dialledNumber)));

					if (!dialledNumber.startsWith("00"))
					{
						dialledNumber = "00" + dialledNumber;
					}
				}
				catch (NumberFormatException ex)
				{
				}

				CallActivity.updateCallerName(dialledNumber);

				if (Session.audioManager == null)
				{
					Session.audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE );
				}

				Session.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 20, 0);

				engine.setOnHold(false);
				// Clears the pending-resume flag that holdCall sets.
				engine.setResumePending(false);				
			}
			else if (progress.equals("HideLineCallPrompt"))
			{
				CallActivity.hidePrompt();
			}
			else if (progress.equals("Cancel"))
			{
				activity.stopChronometer();
			}
			else if (progress.equals(CallConstants.stopText))
			{
				// values[1] to values[3] hold the duration, a resource id and the charge. A
				// positive id updates the call metrics; otherwise the activity is closed.
				long callDuration = Long.parseLong(values[1]);
				long resourceId = Long.parseLong(values[2]);
				float chargeAmount =  Float.parseFloat(values[3]);

				if (resourceId > 0)
				{
					CallActivity.updateCallMetrics(resourceId, callDuration, chargeAmount);
					audioEngine.setKey(CallActivity.callEndedText);
				}
				else
				{
					audioEngine.setKey(CallActivity.callEndedText);

					if (activity != null)
					{
						activity.finishActivity();		
					}
				}
			}
			else
			{
				activity.stopChronometer();

				CallActivity.displayCallStatus(progress, false);
			}
		}
		catch (Exception ex)
		{
			MediaStorage.logThrowable(logTag2, "Progress Update", ex);
		}

	}


	/**
	 * "##..." and other "#..." numbers are not dialable; "00...", "+..." and everything else are,
	 * so "0044", "+44" and "12345" are all dialable and so is an empty string.
	 */
	protected boolean isDialable(String devPhone)
	{
		// Only attempt to redial if the number is a dialable number
		return (devPhone.startsWith("##") ? false :
			(devPhone.startsWith("00") || devPhone.startsWith("+") ? true :
				(devPhone.startsWith("#") ? false : true)));
	}



	public byte getRole()
	{
		// 0 for Caller and 1 for any other role.
		return engine.getRole() == CallRole.Caller ? (byte)0 : (byte)1;
	}


	public void applyQuality(int newQuality)
	{
		// Writes the shared static quality and sets the codec quality, but unlike the
		// updateQualityText branch it does not save the setting.
		this.quality = newQuality;

		// Set the call engine quality level
		if (engine != null)
		{
			engine.setSpeexQuality(newQuality);
		}
	}


	/**
	 * When more than 10 entries are waiting, the backlog is dropped. The frame list is then queued
	 * ten times, each copy between two CallConstants.emptyBuffer markers: three frames add 10 × (3
	 * + 2) = 50 entries.
	 */
	public void queueFramesWithMarkers(List<ByteBuffer> frames)
	{
		// Buffer is full
		if (VoipCallSession.mediaQueue.size() > 10)
		{
			// Dump the buffer
			VoipCallSession.mediaQueue.clear();
		}

		// Queue the frames ten times, each copy wrapped in markers
		for (int i = 0; i < 10; i++)
		{
			VoipCallSession.mediaQueue.offer(CallConstants.emptyBuffer);

			for (ByteBuffer frame : frames)
			{
				VoipCallSession.mediaQueue.offer(frame);
			}

			VoipCallSession.mediaQueue.offer(CallConstants.emptyBuffer);
		}
	}


	/**
	 * The whole list goes in as one entry; a backlog of more than 10 lists is dropped first.
	 */
	public void queueOutgoing(List<ByteBuffer> frames)
	{
		// Buffer is full
		if (VoipCallSession.videoFrames.size() > 10)
		{
			// Dump the buffer
			VoipCallSession.videoFrames.clear();
		}

		VoipCallSession.videoFrames.offer(frames);
	}


	/**
	 * Public route to publishProgress for callers outside this class.
	 */
	public void publish(String[] values)
	{
		publishProgress(values);
	}


	/**
	 * Reserves a route for the current number while the ring runner plays. On success it applies
	 * the returned call parameters, balance and caller id type, stops ringing and shows the
	 * contact; on failure it marks the call as missed and publishes the status message.
	 */
	protected boolean reserveAndConnect(boolean autoRetry)
	{

		boolean result = false;
		ResponseStatus reserveResult = ResponseStatus.Error;
		String devPhone = CallSignaling.callState.getPhoneNumber();

		// Ringing plays only for dialable numbers and only when autoRetry is true.
		boolean playRingtone = (isDialable(devPhone)) && autoRetry;
		boolean isControlCode = devPhone.startsWith("##");
		// "#" covers "##" as well, so control codes also count as wildcard calls.
		boolean isWildcardCall = devPhone.startsWith("0000") || devPhone.startsWith("#");


		String reservePhone =	CallSignaling.callState.toInternationalNumber(devPhone);
		// the number the recents list and the call's end keep for this outgoing call
		CallSignaling.callState.setDialledNumber(reservePhone);

		callStage = 1;

		// Create a ringing means of cancelling the ringing (Queue)
		Session.logError(logTag2, "Trigger Ringing Queue");
		// The runner reads this queue; putting -1 after a successful reserve stops the ringing.
		BlockingQueue<Integer> wakeUpQueue = createRingQueue(playRingtone);

		String sponsoredCallId = "";

		sponsorId = 0;

		//------------------------------------------------------------
		// If 'sponsored' call, set the appropriate id
		//------------------------------------------------------------
		if (sponsored)
		{
			sponsoredCallId = String.valueOf(CallSignaling.callState.getAnswerTime());
			sponsorId = CallSignaling.callState.getAnswerTime();
		}

		// Use the 'reserve' feature
		Session.logError(logTag2, "Starting Reserve...");

		reserveResult = ClientRouting.reserve(reservePhone, playRingtone, wakeUpQueue, 
				isControlCode, sponsoredCallId,
				isWildcardCall, false, CallSignaling.callState.getDisplayName());

		// Cancel any visible messages
		cancelPrompt();

		Session.logError(logTag2, "Reserve finished with status: " + reserveResult);

		// Publish progress
		publishProgress(new String[] { "InstructionSetCalling" });

		// Check if reserve worked
		if (reserveResult != ResponseStatus.Reserved)
		{
			// On any status other than Reserved, the call is marked as a missed outbound call, the
			// sponsor state is cleared, and the status message goes through the final else of
			// handleProgress.
			callState = CallStatus.MISSED_OUTBOUND;
			CallSignaling.callState.clearAnswerInfo();

			sponsored = false;

			// Report the error and return
			publishProgress(new String[] { reserveResult.getMessage(MainActivity.getInstance()) });
		}
		else
		{
			if (isControlCode)
			{
				// All three primary rates become zero, so getPrimaryRate returns 0 at any quality,
				// and shouldPlayTone then picks data mode for these calls.
				Session.volumeLevel = 0f;
				Session.brightnessLevel = 0f;
				Session.zoomLevel = 0f;
			}

			// Get the recently read result
			UdpDetails details = ClientRouting.getReserveResult();

			// Update the active call 
			publishProgress(new String[] { "UpdateChargeRate" });

			// Set the audio manager
			if (Session.audioManager == null)
			{
				Session.audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE );
			}

			Session.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 20, 0);

			//------------------------------------------------------------
			// Display the dialed number
			//------------------------------------------------------------
			if (!autoRetry)
			{
				// Convert the number to international format
				if (reservePhone.startsWith("00"))
				{
					// "0044..." becomes "+44...", "+..." stays as it is, "#..." is left alone, and
					// anything else gets a "+" prefix, so "4412" becomes "+4412".
					reservePhone = reservePhone.replaceFirst("00", "+");
				}
				else if (reservePhone.startsWith("+"))
				{
					reservePhone = reservePhone.replaceFirst("\\+", "+");
				}
				else if (!reservePhone.startsWith("#"))
				{
					reservePhone = "+" + reservePhone;		
				}

				CallSignaling.callState.setPhoneNumber(reservePhone);

				// Publish back to the caller
				handleProgress("Resumed!", reservePhone);
			}



			// Add to app users if it's not already there
			if (!autoRetry)
			{
				if (!Session.isAppUser(devPhone))
				{
					try
					{
						// A number that cannot be converted is logged as "Invalid Long" and the
						// reserve still succeeds.
						Session.addNumberToAppUsers(Session.trimNumber(Session.toDigits(devPhone)));					
					}
					catch (Exception ex)
					{
						MediaStorage.logThrowable(logTag2, "Invalid Long", ex);
					}				
				}
			}

			// Store the reserve details into the settings
			Session.settings.applyCallParams(details);

			// Get the caller id type
			callCode = details.getCidType();

			// Update the starting balance
			if (sponsored)
			{
				// Sponsored calls start from the call score, not the account balance.
				creditBalance = CallSignaling.callState.getCallScore();
			}
			else
			{
				creditBalance = CallSignaling.userAccount.getBalance();
			}

			Session.logError(logTag2, "CreateCall: startingCreditBalance: " + creditBalance);


			// Stop the queue
			try
			{
				Session.logError(logTag2, "Trigger Ringing Queue - stop ringing");
				wakeUpQueue.put(-1);
			}
			catch (InterruptedException e)
			{
				Session.logError(logTag2, "Error stopping ring tone.");
			}


			String outNum = CallSignaling.callState.toInternationalNumber(devPhone);

			// Hidden numbers show the stored display name, or the unknown-caller text when none is
			// stored; other numbers show the contact name.
			if (DbMessageWithTtl.isHiddenNumber(outNum))
			{
				// If the contact name exists, show it
				String name = Session.getDisplayName(outNum);


				if (StringUtils.isEmpty(name))
				{
					name = Strings.unknownCallerMessage;
				}

				CallActivity.showMessage(name, true);	
			}
			else
			{
				String contact = Session.getContactName(outNum, false);

				CallActivity.showMessage(contact, true);
			}

			result = true;
		}

		return result;
	}


	public ByteBuffer pollFrame()
	{
		// Takes the next media queue entry, or null when the queue is empty.
		return VoipCallSession.mediaQueue.poll();
	}


	public BlockingQueue<Integer> createRingQueue(boolean playRingTone)
	{
		// RingingTimeoutRunner runs on a new single-thread executor and receives the queue, so the
		// caller can stop it by putting a value.
		BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();

		RingingTimeoutRunner runner = new RingingTimeoutRunner(this, this, queue, playRingTone);
		Executors.newSingleThreadExecutor().execute(runner);

		return queue;		
	}


	public void notifyQuality(int newQuality)
	{
		// The new quality goes out on its own thread, and only when a transport exists.
		if (engine.getTransport() != null)
		{
			new Thread(new SlotNotifier(this, newQuality)).start();			
		}
	}


	public void publishMessage(String value)
	{
		publishProgress(new String[] { value });
	}


	/**
	 * Prepare the call state, tones, participants and billing intervals
	 */
	@SuppressLint("InlinedApi")
	protected void initCall()
	{
		publishProgress(new String[] { "InstructionSetConnecting" });

		// An out-of-call Caller takes the saved quality setting and any call while
		// Session.isInCall uses 0; otherwise the constructor's value stays, for example
		// qualityOverride for a Callee.
		if (!Session.isInCall && engine.getRole() == CallRole.Caller)
		{
			quality = UserSettingsStore.getInt(SettingKey.CallQuality);
		}
		else if (Session.isInCall)
		{
			quality = 0;
		}

		savedQuality = quality;
		callStage = 0;
		echoCancel = UserSettingsStore.getBoolean(SettingKey.EchoCancel);

		if (sponsored)
		{
			creditBalance = (float)Session.getAdvertCurrentBalance(CallSignaling.callState.getAnswerTime()) / 100f;
		}
		else
		{
			creditBalance = CallSignaling.userAccount.getBalance();
		}

		String devPhone = CallSignaling.callState.getPhoneNumber();

		// Add the local user and, if not hidden, the remote party
		AccountKey self = new AccountKey("00" + String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt)), true);
		CallDetails.addCallLogEntry(self);

		if (!DbMessageWithTtl.isHiddenNumber(devPhone))
		{
			AccountKey remote = new AccountKey(devPhone, true);
			CallDetails.addCallLogEntry(remote);
		}

		callStartTime = CallUtils.formatUtcTimestamp(Calendar.getInstance());

		try
		{
			// cleanUp unregisters this receiver; a registration failure is logged so the call can
			// still go ahead.
			Session.getContext().registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
		}
		catch (Exception ex)
		{
			MediaStorage.logThrowable(logTag2, "Unable to register IncomingCallReceiver", ex);
		}

		initTones();

		// Chosen here for the first display and chosen again on each updateUsage and
		// refreshDisplay call.
		dataMode = shouldPlayTone(isIncoming());

		codecState = 1;
		codecMode = 1;
		codecFlag = 1;

		for (int i = 0; i < 1600; i++)
		{
			silenceBuffer[i] = 0;
		}

		for (int i = 0; i < CallConstants.pcmBuffer.length; i++)
		{
			CallConstants.pcmBuffer[i] = 0;
		}

		// Read once per call, so updateUnits and startTimer use the account's intervals for the
		// whole call.
		firstInterval = CallSignaling.userAccount.getFirstInterval();
		secondInterval = CallSignaling.userAccount.getSecondInterval();
	}


	public void setCallStage(int callStage)
	{
		this.callStage = callStage;
	}


	/**
	 * Picks the mode again each time; in unit mode it adds one billing increment before
	 * publishing, so each call to it charges the account.
	 */
	public void updateUsage()
	{
		dataMode = shouldPlayTone(isIncoming());

		if (dataMode)
		{
			publishProgress(new String[] { "UpdateData" });			
		}	
		else
		{
			updateUnits();
			publishProgress(new String[] { "UpdateUnits" });
		}
	}


	/**
	 * Publishes the same display as updateUsage without adding units.
	 */
	public void refreshDisplay()
	{
		dataMode = shouldPlayTone(isIncoming());

		if (dataMode)
		{
			publishProgress(new String[] { "UpdateData" });			
		}
		else
		{
			publishProgress(new String[] { "UpdateUnits" });
		}
	}


	public float getCurrentRate()
	{
		return isIncoming() ? CallTask.getPrimaryRate() : CallTask.getSecondaryRate();	
	}


	/**
	 * When disableRing is true it only vibrates for 500 ms. Otherwise a prepaid account with a
	 * positive rate, or a non-prepaid one with waitBeforePlay set and skipRing clear, first hears
	 * the busy tone and waits up to 2 s; then the bundled "calling" resource loops on the
	 * voice-call stream under toneLock.
	 */
	protected void playRingtone(boolean waitBeforePlay, boolean skipRing, boolean disableRing)
	{
		if (disableRing)
		{
			try
			{
				((Vibrator)Session.getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);			
			}
			catch (Exception ex)
			{
				MediaStorage.logThrowable(logTag2, "Exception vibrating phone", ex);
			}
		}
		else
		{
			try
			{
				// Handle prepaid play
				if (CallSignaling.userAccount.prepaid && getCurrentRate() > 0)
				{		
					playBusyTone();

					try
					{
						synchronized(this)
						{					
							wait(2000);
						}
					}
					catch(InterruptedException ex)
					{
						MediaStorage.logThrowable(logTag2, "Error during wait()", ex);
					}
				}

				if (!CallSignaling.userAccount.prepaid && waitBeforePlay && !skipRing)
				{
					playBusyTone();

					try
					{
						synchronized(this)
						{					
							wait(2000);
						}
					}
					catch(InterruptedException ex)
					{
						MediaStorage.logThrowable(logTag2, "Error during wait()", ex);
					}
				}



				Uri uri =  Uri.parse("android.resource://" + Session.packageName + "/raw/calling");

				synchronized (toneLock)
				{
					mediaPlayer = new MediaPlayer();

					if (mediaPlayer != null)
					{
						mediaPlayer = new MediaPlayer();
						mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
						mediaPlayer.setDataSource(Session.getContext(), uri);
						mediaPlayer.prepare();
						mediaPlayer.setLooping(true);

						mediaPlayer.start();		
					}
				}
			}
			catch (IllegalArgumentException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayRingtone Exception", ex);
			}
			catch (SecurityException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayRingtone Exception", ex);
			}
			catch (IllegalStateException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayRingtone Exception", ex);
			}
			catch (IOException ex)
			{
				MediaStorage.logThrowable(logTag2, "PlayRingtone Exception", ex);
			}
		}
	}


	public void scheduleTimeout()
	{
		// Only when ringReminder and autoRetry are both set; any earlier message 1000011 is
		// removed before a new one is posted for 15 s later.
		if (ringReminder && autoRetry)
		{
			final Message msg = Message.obtain(uiHandler, 1000011, "");
			uiHandler.removeMessages(1000011);
			uiHandler.sendMessageDelayed(msg, 15000L);
		}	
	}

	protected void cancelPrompt()
	{
		// Removes any pending message 1000011 and hides the prompt, so the reminder does not fire
		// after the reserve finishes.
		uiHandler.removeMessages(1000011);
		publishProgress(new String[] { "HideLineCallPrompt" });
	}

	public void setMuted(boolean value)
	{
		// Writes the engine flag that isActive reads back.
		engine.setRejoining(value);
	}

	public void setSpeakerOn()
	{
		engine.setRejoinRequested(true);
	}


	public int getQuality()
	{
		return quality;
	}

	public int getCallStage()
	{
		return callStage;
	}


	protected static void playBusyTone() 
	{
		try
		{
			if (soundPool == null)
			{
				initTones();
			}

			// Loop count 1 plays the warning sample twice, and the vibration lasts 500 ms.
			busyStreamId = soundPool.play(busyToneId, 1, 1, 1, 1, 1);

	        Vibrator vibrator = (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	        vibrator.vibrate(500);
		}	
		catch (Exception ex)
		{
			MediaStorage.logThrowable("IpPhone", "PlayBusyTone Exception", ex);
		}
	}



	public boolean isConnected()
	{
		return engine.isSpeexReady();
	}

	public void holdCall()
	{
		// Releases the microphone and marks the engine as waiting to resume; the "Resumed!" branch
		// of handleProgress clears the flag.
		releaseMic();

		Session.logError(logTag2, "Call Held");
		engine.setResumePending(true);
	}

	public void resumeAudio()
	{
		engine.resumeCall(audioEngine);
	}	

	/**
	 * Sets the out-of-credit reason, sends the release notice on its own thread when a transport
	 * exists, and stops tones, but leaves billing and availability to runCall's finally block.
	 */
	public void endOutOfCredit()
	{
		endReason = "OutOfCredit";

		if (engine.getTransport() != null)
		{
			new Thread(new ReleaseNotifier(this)).start();	
		}

		stopTone();
		getEngine().setRecordingEnabled(false);
		ended = true;
	}



	/**
	 * Called from runCall's finally block. It records the call end, releases tones, microphone,
	 * player, transport, receiver and codec, restores the saved quality, deducts credit for
	 * unsponsored calls, and returns audio to normal mode without focus or Bluetooth SCO.
	 */
	protected void cleanUp() throws InterruptedException
	{		
		// Only when isIncoming() is true is the end recorded with the dialled number, the reason
		// and the sponsor id, which is then reset to 0.
		if (engine.isUseAlternateInit())
		{
			MainActivity.recordCallEnd(MainActivity.getInstance(), CallSignaling.callState.getDialledNumber(), endReason, sponsorId);

			// Reset the sponsor id
			sponsorId = 0;					
		}

		stopTone();
		getEngine().setRecordingEnabled(false);
		releaseMic();

		resetAudioEngine();

		// Codec check & reset
		if (Session.isInCall)
		{
			// While Session.isInCall the saved quality setting becomes 0; otherwise a setting
			// equal to Opcodes.Six goes back to savedQuality.
			UserSettingsStore.setInt(SettingKey.CallQuality, 0);
		}
		else if (UserSettingsStore.getInt(SettingKey.CallQuality) == Opcodes.Six)
		{
			UserSettingsStore.setInt(SettingKey.CallQuality, savedQuality);
		}

		CallNotifications.cancelOngoingNotification(activity);

		// Update the local account balance
		if (!CallSignaling.callState.isAnswered())
		{
			// Only unsponsored calls are deducted, by the rounded-up total: 0.49001 units deduct
			// 0.5.
			CallSignaling.userAccount.decreaseCredit(roundToTwo(totalUnits));
		}

		if(engine.getTransport() != null)
		{
			Session.logError(logTag2, "Packets In : " + engine.getTransport().getPacketsReceived());
			Session.logError(logTag2, "Packets Out: " + engine.getTransport().getPacketsSent());

			engine.getTransport().close();
			// The transport is closed and cleared, so later transport checks in EndCall,
			// endOutOfCredit or notifyQuality skip their notices.
			engine.clearTransport();			
		}

		if (quality != savedQuality && engine.isQualityChanged())
		{
			UserSettingsStore.setInt(SettingKey.CallQuality, savedQuality);
			engine.setQualityChanged(false);
		}

		try
		{
			// Unregistering a receiver that was never registered throws, and the exception is
			// logged here.
			Session.getContext().unregisterReceiver(phoneStateReceiver);
		}
		catch (Exception ex)
		{
			MediaStorage.logThrowable(logTag2, "Unable to unregister IncomingCallReceiver", ex);
		}

		// Release the codec
		if (engine != null)
		{
			engine.releaseCodec();
		}

		// Grab a reference to the audio manager
		if (Session.audioManager == null)
		{
			Session.audioManager = (AudioManager)Session.getContext().getSystemService(Context.AUDIO_SERVICE );
		}

		Session.audioManager.setMode(AudioManager.MODE_NORMAL);

		Session.audioManager.abandonAudioFocus(Session.audioFocusListener);

		Session.disableBluetoothSco(Session.audioManager);
	}




	public boolean isCallActive()
	{
		// Returns the encryption flag that runCall sets from the audio open result.
		return engine.isEncryptionEnabled();
	}


	protected boolean isIncoming()
	{
		// The role test used across billing, reserving and the end record comes from the engine's
		// alternate-init flag.
		return engine.isUseAlternateInit();
	}


	@SuppressLint("NewApi")
	public boolean initAudioTrack()
	{
		boolean result = false;

		// Sizes the buffer for 8 kHz mono 16-bit PCM. Any result under 800, including negative
		// error codes from getMinBufferSize, is replaced by 1280.
		audioBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

		if (audioBufferSize < 800)
		{
			audioBufferSize = 1280;	
		}

		audioEngine.createPlayer(0, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, 1);

		// Reset the volume
		int maxVolume = Session.audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		// Sets the voice-call stream and the track to their maximum volume before playback.
		Session.audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);

		float maxTrackVolume = AudioTrack.getMaxVolume();

		audioEngine.setVolume(maxTrackVolume);

		int status = audioEngine.getPlayerState();

		// AudioTrack creation failed, can't play the sound.
		if (status != AudioTrack.STATE_INITIALIZED)
		{
			Session.logError(logTag2, "AudioTrack initialization failed with error: " + status);
		}
		else
		{
			audioEngine.startPlayback();
			result = true;
		}

		return result;
	}

	public byte getCallCode()
	{
		return callCode;
	}

	public CallStatus getCallState()
	{
		return callState;
	}

	
	public FlagPair getListener()
	{
		return listener;
	}

	
	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected Object doInBackground(Object[] modeData)
	{
		// Sends the task's background work to runCall.
		return runCall((Void[])modeData);
	}


	@Override
	protected void onPostExecute(Object result)
	{
		// Passes runCall's result to finishCall.
		finishCall((Integer)result);
	}


	@Override
	protected void onProgressUpdate(Object[] values)
	{
		// Each published array is passed to handleProgress, where the first entry picks the
		// action.
		handleProgress((String[])values);
	}
}
