/*
 * Shows an advert as a dialog, plays its voicemail clip, and starts a call once playback runs far
 * enough. The constructor gets its views from the inherited createView and registers for proximity
 * events. It then calls setupViews, which fills the banner, text and credit values and starts
 * playback. Playback state lives in static fields shared with VoicemailPlayer, which writes
 * progress into progressBar and timeText and calls startCall when it finishes. Proximity readings
 * toggle fullscreen, the screen layout and the speakerphone, and cancelling the dialog stops that
 * listening through SensorCancelListener.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdvertDialog extends MessageDialog implements SensorEventListener
{
    protected Button cancelButton;
    protected TextView sponsorText;
    protected TextView unitsText;
    protected TextView messageText;
    protected TextView expirationText;
    protected ImageView bannerView;
    protected LinearLayout screenLayout;
    /**
     * Static so VoicemailPlayer can update it directly; each new AdvertDialog overwrites it with
     * its own view, as it does timeText.
     */
    protected static ProgressBar progressBar;
    protected static TextView timeText;
    /**
     * At most one player is tracked; playVoicemailIfIdle replaces it only when it is null or not
     * playing.
     */
    protected static VoicemailPlayer voicemailPlayer = null;
    protected static VoicemailParams voicemailParams;
    protected static AudioManager audioManager;
    /**
     * Holds the most recently constructed advert's dialog so the static startCall can cancel it.
     */
    protected static AlertDialog advertDialog;
    static SensorManager sensorManager;
    private static Sensor proximitySensor;

    static final String TAG = AdvertDialog.class.getName();
    /**
     * Matches a run that starts with a digit, plus or hash, continues with at least three digits,
     * spaces, parentheses, hashes or hyphens, and ends with a digit, so at least five characters:
     * "12345" matches, "1234" does not.
     */
    protected static String PHONE_PATTERN = "[\\+\\d#]+[\\d() #\\-]{3,}[\\d]+";

    
    /**
     * The superclass constructor has already run the overridden createView, so the view fields are
     * set before the steps below use them.
     */
    public AdvertDialog(final Activity activity, int messageId, long voicemailTime, int direction, boolean autoDeleteMessages, int clipLength, final String title, final String message, final int advertId, final String fileName, int totalCredits, int usedCredits, final String bannerFileName, String expirationDate)
    {
	super(activity, title, message);

	// Stored statically so startCall can close this dialog; unlike the base default, the back key
	// may cancel it.
	advertDialog = dialog;
	advertDialog.setCancelable(true);
	advertDialog.setOnCancelListener(new SensorCancelListener(this, this));
	audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

	// Must be set before setupViews, which starts playback with these parameters; direction
	// becomes the player's source (0 inbox, 1 outbox).
	voicemailParams = new VoicemailParams(this, messageId, voicemailTime, direction, autoDeleteMessages, clipLength, fileName);
	
	sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
	proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	if(sensorManager!=null)
	{
	    // Registers this instance for proximity events at UI rate; SensorCancelListener
	    // unregisters it when the dialog is cancelled.
	    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);    
	}
	setupViews(messageId, voicemailTime, direction, autoDeleteMessages, clipLength,title, message, advertId, fileName, totalCredits, usedCredits, bannerFileName, expirationDate);
    }

    /**
     * Gives the current call state the message to answer and opens CallActivity with its phone
     * number. It then cancels the advert dialog if it is showing and finishes the hosting
     * activity.
     */
    public static void startCall(Activity activity, int messageId, long voicemailTime)
    {
	// setup the call with the correct callDLR and inbox files
	CallSignaling.callState.setAnswerInfo(messageId, voicemailTime);
	
	Intent intent = new Intent(activity, CallActivity.class);
	intent.putExtra("PhoneNumber", CallSignaling.callState.getPhoneNumber());
	intent.putExtra("AllowTransmutation", CallActivity.allowTransmutation);

	CallActivity.callRequested = true;
	activity.startActivity(intent);

	if (advertDialog != null && advertDialog.isShowing())
	{
	    advertDialog.cancel();
	}
	if (activity != null && !activity.isFinishing())
	{
	    activity.finish();
	}
    }

    /**
     * Delegates to playVoicemailIfIdle, so a call while a clip is playing has no effect.
     */
    public static void playVoicemail(Activity activity, VoicemailParams params)
    {
	playVoicemailIfIdle(activity, params);
    }

    public static void playVoicemailIfIdle(Activity activity, VoicemailParams params)
    {
	try
	{
	    // A player that is still playing is left alone; a finished or absent one is replaced by a
	    // new player.
	    if (voicemailPlayer == null || !voicemailPlayer.isPlaying())
	    {

		if (activity != null)
		{
		    // audioManager is set by the constructor; before any AdvertDialog exists this throws
		    // and lands in the catch block. The current speakerphone state is handed to the new
		    // player.
		    boolean speakerphoneOn = audioManager.isSpeakerphoneOn();
		    String path = "";
		    // Source 0 reads from the inbox directory and 1 from the outbox; any other value
		    // leaves the path empty, so fileName is used as given.
		    if (params.source == 0)
		    {
			path = MediaStorage.getInboxDir(false);
		    }
		    else if (params.source == 1)
		    {
			path = MediaStorage.getOutboxDir();
		    }

		    voicemailPlayer = new VoicemailPlayer(activity, params.messageId, params.voicemailTime, params.source, params.autoDeleteMessages, params.clipLength, path + params.fileName, speakerphoneOn);
		    voicemailPlayer.play();
		}
	    }
	}
	catch (Exception e)
	{
	    Session.logError(TAG, "PlayVoicemail Exception", e);
	    MainActivity.showErrorMessage(activity, Strings.voicemailPlaybackError);
	}
    }

    protected static void stopVoicemail()
    {
	// Only a player that is playing is stopped; the reference is kept for later isPlaying checks.
	if (voicemailPlayer != null && voicemailPlayer.isPlaying())
	{
	    voicemailPlayer.stop();
	}
    }

    @Override
    protected View createView()
    {
	// Runs during the superclass constructor: the base builds the dialog and common views, then
	// this adds the advert widgets and listeners.
	View view = super.createView();
	if (view != null)
	{
	    sponsorText = (TextView) view.findViewById(ViewIds.textViewSponsor);
	    unitsText = (TextView) view.findViewById(ViewIds.textViewUnitsValue);
	    messageText = (TextView) view.findViewById(ViewIds.textViewMessage);
	    expirationText = (TextView) view.findViewById(ViewIds.textViewExpirationDate);
	    timeText = (TextView) view.findViewById(ViewIds.textViewPlayTime);
	    bannerView = (ImageView) view.findViewById(ViewIds.imageViewBanner);
	    progressBar = (ProgressBar) view.findViewById(ViewIds.progressBarPlayback);
	    screenLayout = (LinearLayout) view.findViewById(ViewIds.linearLayoutScreen);
	    // Progress values from the player are treated as percentages.
	    progressBar.setMax(100);
	    cancelButton = (Button) view.findViewById(ViewIds.buttonCancel);
	    cancelButton.setOnClickListener(new AdvertCancelListener(this));
	    // The back key also stops playback before the dialog closes.
	    dialog.setOnKeyListener(new BackKeyListener(this));
	}

	return view;
    }

    protected void setupViews(int messageId, long voicemailTime, int direction, boolean autoDeleteMessages, int clipLength,final String title, String message, int advertId, String fileName, int totalCredits, int usedCredits, String bannerFileName, String expirationDate)
    {
	titleView.setVisibility(View.GONE);
	// set banner
	final File advertDir = new File(bannerFileName);
	// A missing banner file leaves the image view as inflated; decodeFile returns null for an
	// undecodable image.
	if (advertDir.exists())
	{

	    Bitmap bm = BitmapFactory.decodeFile(advertDir.getAbsolutePath());
	    bannerView.setImageBitmap(bm);
	}
	messageText.setText(message);
	// Keeps only the text before the first space; a value without spaces is shown whole.
	String date = expirationDate.split(" ")[0];

	expirationText.setText(date);

	// The confirm button is hidden, so the dialog closes through the cancel button, the back key
	// or cancellation.
	confirmButton.setVisibility(View.GONE);
	
	
	
	

	SpannableStringBuilder stringBuilder = new SpannableStringBuilder(message);
	

	Pattern phones = Pattern.compile(PHONE_PATTERN);
	Matcher matcher = phones.matcher(message);

	while (matcher.find())
	{
	    int matchStart = matcher.start();
	    int matchEnd = matcher.end();
	    // The matcher is not a span in the builder, so getSpanFlags returns 0 and each span is set
	    // with default flags.
	    int flags = stringBuilder.getSpanFlags(matcher);
	    String number = message.substring(matchStart, matchEnd);
	    PhoneNumberSpan span = new PhoneNumberSpan(this, number);
	    stringBuilder.setSpan(span, matchStart, matchEnd, flags);
	}
	// LinkMovementMethod makes the PhoneNumberSpan and auto-linked spans respond to taps.
	messageText.setMovementMethod(LinkMovementMethod.getInstance());
	//setup linkings
	messageText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);

	// Credits are stored in hundredths: used 250 and total 1000 give "2.5/10.0".
	String unitsValue = ((float) usedCredits / (float) 100) + "/" + ((float) totalCredits / (float) 100);

	// Set after the auto-link mask, so web, email and map links are added alongside the phone
	// spans when the text is applied.
	messageText.setText(stringBuilder);
	unitsText.setText(unitsValue);

	bannerView.setOnClickListener(new BannerClickListener(this));

	// Playback starts as soon as the views are ready; a player already running is not restarted.
	AdvertDialog.playVoicemail(activityRef.get(), voicemailParams);
    }
    
    /**
     * True shows the screen layout, leaves fullscreen and turns the speakerphone on; false goes
     * fullscreen, hides the layout and turns the speakerphone off. Both branches use the
     * activity's window, so the activity must still be alive.
     */
    public void setEarpieceMode(boolean enable)
    {
	if(enable)
	{
	    activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    screenLayout.setVisibility(View.VISIBLE);
	    //Direct audio to speaker
	    audioManager.setSpeakerphoneOn(true);
	    if (voicemailPlayer != null && voicemailPlayer.isPlaying())
	    {
	    }
	}
	else
	{
	    activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    screenLayout.setVisibility(View.INVISIBLE);
	    audioManager.setSpeakerphoneOn(false);
	    if (voicemailPlayer != null && voicemailPlayer.isPlaying())
	    {
	    }
	}
    }
    
    /**
     * Stops playback first, then cancels the dialog, which fires SensorCancelListener and the base
     * dismiss listener.
     */
    public void stopAndClose()
    {
	stopVoicemail();
	dialog.cancel();
    }

    @Override
    protected int getLayoutId()
    {
	return LayoutResources.abbey_dialog_play_advert;
    }
    
    @Override
    public boolean dismiss()
    {
	playVoicemailIfIdle(activityRef.get(), voicemailParams);
	return true;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1)
    {
	//This space intentionally left blank
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent)
    {
	try
	{
	    boolean voicemailPlaying = (voicemailPlayer != null) ? voicemailPlayer.isPlaying() : false;
	    if(DeviceQuirks.usesSghM919Path())
	    {
		setEarpieceMode(true);
	    }
	    else if(!voicemailPlaying)
	    {
		setEarpieceMode(true);
	    }
	    else if(sensorEvent.values[0] == 0)
	    {
		setEarpieceMode(false);
	    }
	    else
	    {
		setEarpieceMode(true);
	    }
	}
	catch (Exception e)
	{
	    Session.logError(TAG, "Proximity Sensor Error.", e);
	    
	}
    }
}
