/*
 * Shows an incoming call and handles it through to answer, rejection, timeout or cancellation.
 * onCreate reads the caller, credit and transfer extras, fills in the caller's name and picture or
 * a generated avatar, and may load a post-call interstitial ad. onResume wakes the screen, sets
 * ringtone audio mode, focus and Bluetooth SCO, and starts the ringtone and vibration according to
 * the ringer mode. It also starts a cancel-listener thread and a timeout timer. acceptCall opens
 * CallActivity; RejectCall sends a busy signal and records a missed call; endCall records a missed
 * call. The media player, vibrator and ad are static, so every instance shares them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.IOException;

public class RingingActivity extends HorizonActivity 
{
	protected TextView phoneNumberText;
    protected Button acceptButton;
    protected Button rejectButton;
    protected String phoneNumber;	

    /**
     * Set from the extras and passed on to CallActivity only when isTransfer is true.
     */
    protected boolean isTransfer = false;
    protected byte callRole = 0;
    
    protected ImageView contactImage;
    protected ImageView contactBackgroundImage;
    protected ImageView contactBackgroundOverlay;
    /**
     * Built once per process, on the first creation, and kept for later instances.
     */
    protected static Bitmap defaultAvatar; 
    protected String callerReachedText;
    /**
     * Shown by RejectCall only if it finished loading before the reject.
     */
    private static InterstitialAd postCallAd;
    
    
    static final String logTag = RingingActivity.class.getName();
    public static Vibrator vibrator;
    /**
     * Starts at once, vibrates for 1000 ms, then pauses 1000 ms. onResume passes repeat index 0,
     * so the pattern loops until cancel().
     */
    public static long[] vibratePattern = {0, 1000, 1000};
    /**
     * Holds at most one player. stopRingtoneAndVibration releases it and sets it back to null.
     */
    protected static MediaPlayer ringtonePlayer = null;
    
    /**
     * True from onCreate until acceptCall or RejectCall clears it. onDestroy posts a missed-call
     * notification while it is still true.
     */
    protected boolean isRinging = false;
	
	{
		// Instance initializer giving HorizonActivity the type code "K" before onCreate runs.
		activityType = "K";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Session.logError(logTag, "Creating RingingActivity...");
		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringing);
        isRinging = true;
        contactImage = (ImageView) findViewById(R.id.imageViewContact);
        contactBackgroundImage = (ImageView) findViewById(R.id.imageViewContactBackground);
        contactBackgroundOverlay = (ImageView) findViewById(R.id.imageViewContactBackgroundOverlay);
        phoneNumberText = (TextView) findViewById(R.id.textViewPhoneNumber);
        acceptButton = (Button) findViewById(R.id.buttonAccept);
        rejectButton = (Button) findViewById(R.id.buttonReject);
        callerReachedText = getResources().getString(R.string.Text_Caller_Reached);
        
        if (defaultAvatar == null) {
        	defaultAvatar = Session.createRoundedBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar));
        }
        
		Bundle extras = getIntent().getExtras();
		
		// Without extras the whole setup is skipped, including the ad, and the views keep their
		// layout defaults.
		if(extras != null)
		{
			phoneNumber = extras.getString("PhoneNumber");
			// Bundle.getDouble returns 0.0 when "Credit" is absent, so the session balance is then
			// reset to zero.
			Session.balanceAmount = extras.getDouble("Credit");
			
			// When the transfer key is absent the call is treated as a normal call with role 0.
			if (extras.containsKey("ExtraIsTransfer")) {
				isTransfer = extras.getBoolean("ExtraIsTransfer");
				callRole = extras.getByte("ExtraCallRole");
			} else {
				isTransfer = false;
				callRole = 0;
			}
			
			int prefixCount = UserAccount.getVirtualSimPrefixCount();
						
			// A second line is added only when numberDialled is above 0 and there are at least two
			// virtual-SIM prefixes. For example, with 2 prefixes and numberDialled 5551234 the
			// text becomes the caller's name, the "reached" text, then the contact name for
			// "5551234".
			long callId = CallSignaling.callState.numberDialled;
			long originalCallId = callId;
			String callNumber = String.valueOf(callId);
			
			String callerName = Session.getContactName(phoneNumber, false);
			
			
			String text = callerName;
			if (originalCallId > 0 && prefixCount > 1) {
				text += "\n" + callerReachedText + "\n" + Session.getContactName(callNumber, false);
			}
			phoneNumberText.setText(Session.getContactName(text, false));
			
			long person_id = Session.getContactIdByNumber(phoneNumber);
			Bitmap image = null;
			long account_id = 0;
			// A missing or non-numeric account id leaves account_id at 0, and the parse exception
			// is swallowed.
			if (StringUtils.isNotEmpty(phoneNumber)) {
				try {
					account_id = Long.parseLong(Session.getAccountIdForNumber(phoneNumber));
				} catch (Exception ex) {
					
				}	
			}
			
			// Tries the profile picture by account id first, then the contact photo when person_id
			// is above 0. If both fail, it uses an avatar made from the display name or from the
			// account id string, such as "0" after a failed parse. The blurred background is set
			// only for a real picture.
			image = Session.createRoundedBitmap(Session.loadProfilePicture(this, account_id));
			
			if (image == null && person_id > 0) {
				image = Session.loadProfileBitmapDefault(this, person_id, true, false);
			}
			
            if (image == null) {
                String displayName = Session.getDisplayNameByContactId(person_id);
                if (StringUtils.isNotBlank(displayName)) {
                    contactImage.setImageBitmap(Session.getAvatarForNumber(displayName));
                } else {
                    contactImage.setImageBitmap(Session.getAvatarForNumber(String.valueOf(account_id)));
                }
            } else {
                contactImage.setImageBitmap(image);
                contactBackgroundImage.setImageBitmap(Session.blurBitmap(this, image));
            }
			
            // The listener is attached after loadAd is called. The ad is shown only from
            // RejectCall.
            if (UserSettingsStore.getBoolean(SettingKey.ShowGoogleAds)) {
    			postCallAd = new InterstitialAd(this);
                postCallAd.setAdUnitId(getString(R.string.Post_Call_Ad_ID));

                AdRequest adRequest =
                        new AdRequest.Builder()
                                .build();

                postCallAd.loadAd(adRequest);
                postCallAd.setAdListener(new AdClosedListener(this));
            }
            
			Session.logError(logTag, "RingingActivity created");
		}
	}
	
	/**
	 * Back does nothing, so the caller must be accepted, rejected or timed out.
	 */
	@Override
    public void onBackPressed() {
		//Do nothing
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The play/pause, call and headset-hook keys answer the call. Other keys get default
		// handling.
		if( (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || (keyCode == KeyEvent.KEYCODE_CALL) || (keyCode == KeyEvent.KEYCODE_HEADSETHOOK))
		{
			acceptCall();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void AcceptCallButton(View view)
	{
		acceptCall();
	}
	
	@Override
	protected void onDestroy()
	{
		// Bluetooth SCO is turned off before the missed-call check and the ringtone teardown.
		Session.disableBluetoothSco(Session.audioManager);
		
		// If not already ended the call cancelled
		if (isRinging) {
			CallNotifications.showMissedCallNotification(this, phoneNumber);
			isRinging = false;
		}
		
		stopRingtoneAndVibration();
		
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		stopRingtoneAndVibration();
		super.onStop();
	}
	
	/**
	 * Stops the player only if it is playing, and logs an IllegalStateException from stop. It then
	 * always releases the player and sets it to null, so the repeated calls from onPause, onStop
	 * and onDestroy do nothing after the first.
	 */
	private void stopRingtoneAndVibration() {
		if(ringtonePlayer != null)
		{
			try
			{
				if(ringtonePlayer.isPlaying())
				{
					ringtonePlayer.stop();
				}
			} 
			catch(IllegalStateException ex)
			{
				Session.logError(logTag, "MediaPlayer not initialized when calling stop", ex);
			}
			
			ringtonePlayer.release();	
			ringtonePlayer = null;
		}
		
		if (vibrator != null)
		{
			vibrator.cancel();
		}
	}
	
	/**
	 * The busy signal counts as failed when the result is anything but 200, and the failure is
	 * only logged. Recording the missed call, resetting audio and showing the ad all still run.
	 */
	public void RejectCall(View view)
	{
		Session.logError(logTag, "Rejecting call");
		
		Session.loggingEnabled = true;
		
		isRinging = false;
		
		// sending busy signal
		try {
			if (Session.settings.sendBusy() != 200) throw new IOException("Busy signal not sent");
		} catch (IOException ex) {
			Session.logError(logTag, "Exception sending busy signal", ex);
		}
		
		// Need to save recent call when leaving incoming call without accepting
		if (CallSignaling.callState != null && StringUtils.isNotBlank(CallSignaling.callState.getPhoneNumber())) {
			// rejecting the call counts as missed
			if (!Session.isChatPrivate(CallSignaling.callState.getPhoneNumber())) {
				CallRecord callRecord = new CallRecord(CallStatus.MISSED, CallSignaling.callState.getPhoneNumber(), 0, 0, 0);
				Session.saveRecentCall(callRecord);
			}
		}
		
		Session.audioManager.setMode(AudioManager.MODE_NORMAL);
		Session.audioManager.abandonAudioFocus(Session.audioFocusChangeListener);
        Session.disableBluetoothSco(Session.audioManager);
		
		stopRingtoneAndVibration();
		
		if (postCallAd != null && postCallAd.isLoaded()) {
			postCallAd.show();
		}

		this.finish();
	}

	/**
	 * Each call starts a new thread running CancelCallRunnable, and onResume calls it on every
	 * resume.
	 */
	protected void startCancelListener()
	{	
		try 
		{
			Thread myThread = new Thread(new CancelCallRunnable(this));
			myThread.start();
		}
	    catch (Exception ex)
	    {
	    	Session.logError(logTag, "ReceiveCancel", ex);
	    }
	}
	
	/**
	 * The ringtone name comes from a string resource. It falls back to "ringing1" when the name is
	 * empty or the lookup throws, and the file is loaded as a raw resource of this package. Every
	 * failure is only logged, so the ringtone stays silent but any vibration already set up keeps
	 * running.
	 */
	protected void playRingtone() {
		
		try
		{
			String ringtoneId;
			try {
				ringtoneId = this.getResources().getString(R.string.Preference_Ringtone);
				if (StringUtils.isEmpty(ringtoneId)) {
					ringtoneId = "ringing1";
				}
			} catch (Exception ex) {
				ringtoneId = "ringing1";
			}

			Uri ringTo = Uri.parse("android.resource://" + Session.packageName + "/raw/" + ringtoneId);
			ringtonePlayer = new MediaPlayer();
			ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
			ringtonePlayer.setDataSource(this, ringTo);
			ringtonePlayer.prepare();
			ringtonePlayer.setLooping(true);
			ringtonePlayer.start();
		} 
		catch (IllegalArgumentException ex) 
		{
			Session.logError(logTag, "PlayRingtone Exception", ex);
			//If we get here something went wrong, either an invalid ringtone name was entered in Settings
			//or the resource is not available
			
		} catch(SecurityException ex) {
			Session.logError(logTag, "PlayRingtone Exception", ex);
		} catch(IllegalStateException ex) {
			Session.logError(logTag, "PlayRingtone Exception", ex);
		} catch(IOException ex) {
			Session.logError(logTag, "PlayRingtone Exception", ex);
		}
	}
	
	/**
	 * isRinging is cleared first, so the onDestroy that follows finish() posts no missed-call
	 * notification. The finally block finishes the screen whether or not the answer was sent.
	 */
	public void acceptCall()
	{
		isRinging  = false;
		
		Session.setAvailable(true);

		Session.loggingEnabled = false;

		Intent intentView = new Intent(this, CallActivity.class);
		intentView.putExtra("PhoneNumber", phoneNumber);
		
		if (isTransfer) {
			intentView.putExtra("ExtraIsTransfer", isTransfer);
			intentView.putExtra("ExtraCallRole", callRole);
		}
		
		stopRingtoneAndVibration();
		
		try {
			// a transferred call rings with no connection to the relay: the call screen joins the call
			if (!isTransfer && Session.settings.sendTalking() != 200) throw new IOException("Answer not sent");
			// set only when the call screen opens, which sets it back: a failed answer leaves the next call outgoing
			CallActivity.isOutgoingCall = false;
			startActivity(intentView);
		} catch (IOException ex) {
			// Need to check if really Missed
			if (CallSignaling.callState != null && StringUtils.isNotBlank(CallSignaling.callState.getPhoneNumber())) {
				if (!Session.isChatPrivate(CallSignaling.callState.getPhoneNumber())) {
					CallRecord callRecord = new CallRecord(CallStatus.MISSED, CallSignaling.callState.getPhoneNumber(), 0, 0, 0);
					Session.saveRecentCall(callRecord);
				}
			}
		} finally {
			finish();
		}
		
	}
	
	/**
	 * isRinging stays true here, so onDestroy also posts a missed-call notification. The player is
	 * only stopped; stopRingtoneAndVibration releases it in onStop or onDestroy.
	 */
	public void endCall()
	{
		// Need to save recent call when leaving incoming call without accepting
		if (CallSignaling.callState != null && StringUtils.isNotBlank(CallSignaling.callState.getPhoneNumber())) {
			// rejecting the call counts as missed
			if (!Session.isChatPrivate(CallSignaling.callState.getPhoneNumber())) {
				CallRecord callRecord = new CallRecord(CallStatus.MISSED, CallSignaling.callState.getPhoneNumber(), 0, 0, 0);
				Session.saveRecentCall(callRecord);
			}
		}
		
		
		try
		{
			if(ringtonePlayer != null)
			{
				if(ringtonePlayer.isPlaying())
				{
					ringtonePlayer.stop();
				}
			}
		}
		catch (IllegalStateException ex)
		{
			Session.logError(logTag, "MediaPlayer not initialized when calling stop", ex);
		}
		
		if( (vibrator != null) )
		{
			vibrator.cancel();
		}
		
		finish();
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Lets the screen show over the lock screen, wake the device and stay on while
			// ringing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			// The audio manager is created on first use from Session's context and then shared.
			if (Session.audioManager == null) {
				Session.audioManager = (AudioManager) Session.getContext().getSystemService(Context.AUDIO_SERVICE);
			}
			Session.audioManager.setMode(AudioManager.MODE_RINGTONE);
			
			// Asks for transient focus on the music stream. A refusal is logged and ringing goes
			// on.
			int result = Session.audioManager.requestAudioFocus(
					Session.audioFocusChangeListener, 
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	
			if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Session.logError(logTag, "Failed to get audio focus.");
			}
			Session.startBluetoothSco(Session.audioManager);
				
			int ringerMode = Session.audioManager.getRingerMode() ;
			
			// Normal mode plays the ringtone and vibrates, vibrate mode only vibrates, and silent
			// mode does neither.
			if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
				playRingtone();
				vibrator.vibrate(vibratePattern, 0);
			} else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				vibrator.vibrate(vibratePattern, 0);
			} 

			startCancelListener();
			
			// The setting is in seconds, so 30 becomes 30000 ms with a tick every 1000 ms.
			int millis = 1000 * UserSettingsStore.getInt(SettingKey.RingingTimeout);
			RingingTimeoutTimer timer = new RingingTimeoutTimer(this, millis, 1000L);
			timer.start();
			
		} catch (Exception ex)
		{
			// Any failure skips the rest of the steps, for example the cancel listener and the
			// timeout timer when audio setup throws, and is only logged.
			Session.logError(logTag, "Resume Ringing Exception", ex);
		}
		
		Session.logError(logTag, "RingingActivity resumed");
	}
	
	@Override
	protected void onPause() 
	{
		Session.logError(logTag, "Pausing RingingActivity...");
		// Ringing and vibration stop as soon as the screen loses the foreground.
		stopRingtoneAndVibration();
		
		super.onPause();
		Session.logError(logTag, "RingingActivity paused");
	}
	
}
