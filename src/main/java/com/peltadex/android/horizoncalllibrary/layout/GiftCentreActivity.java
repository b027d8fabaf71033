/*
 * Shows the gift centre screen. A frame holds one of three advert fragments (active, consumed or
 * help), and a proximity sensor switches the speakerphone. onCreate looks up views, colours and
 * strings into static fields. onResume fills the tab texts, attaches the listeners, shows the
 * active list and registers the sensor. The show methods swap fragments through the shared
 * fragmentManager, and onDestroy clears that manager so later show calls do nothing. The
 * speakerphone is turned on in onResume and off in onPause.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.DeviceQuirks;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class GiftCentreActivity extends HorizonActivity implements SensorEventListener{

	{
		// Set in an instance initializer, so the value is in place before onCreate or any other
		// lifecycle method runs.
		activityType = "C1";
	}

	/**
	 * Views, colours and strings are static, so every instance shares them and each onCreate
	 * overwrites them; they hold nothing until onCreate has run.
	 */
	protected static Button backButton;
    protected static ToggleButton sponsorToggle;

    protected static AudioManager audioManager;

	protected static int blackColor;
    protected static int redColor;
	
	protected static LinearLayout activeAdvertsTab;
	protected static LinearLayout howAdvertsTab;
    protected static LinearLayout completedAdvertsTab;

	protected static TextView activeTextView;
	protected static TextView howTextView;
    protected static TextView completedTextView;
	
	protected static String activeText;
	protected static String howText;
    protected static String completedText;

	/**
	 * Filled in onResume; onPause unregisters this listener through it.
	 */
	private static SensorManager sensorManager;
	private static Sensor proximitySensor;

    private static final String logTag = GiftCentreActivity.class.getName();
	
	/**
	 * Null before onCreate and after onDestroy; the show methods check it so they do nothing
	 * outside that window.
	 */
	protected static FragmentManager fragmentManager = null;

	
	

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		try
		{
			// When DeviceQuirks.usesSghM919Path() is true, the reading is ignored and only the
			// window flags are set, so the speakerphone is never switched by the sensor there.
			if (DeviceQuirks.usesSghM919Path())
			{
				setFullScreen(true);
			}
			else if(event.values[0] == 0.0)
			{
				// Near/covered state
				audioManager.setSpeakerphoneOn(false);
			}
			else
			{
	            // Any non-zero reading counts as not covered, which puts the call audio back on
	            // the speaker.
	            audioManager.setSpeakerphoneOn(true);				
			}
		}
		catch(Exception e)
		{
			// Failures are logged instead of thrown, so a bad event or a null audioManager cannot
			// escape the sensor callback.
			MediaStorage.logThrowable(logTag, "Proximity Sensor Error.", e);
		}
	}

    public void startTutorial() {
        startActivity(new Intent(this, GiftCentreTutorialActivity.class));
    }

    /**
     * setPaintFlags replaces all paint flags with the underline flag alone; unhighlightText later
     * sets them back to 0.
     */
    protected void highlightText(TextView textView)
    {
        textView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.setTextColor(redColor);
    }

    /**
     * true adds FLAG_FORCE_NOT_FULLSCREEN and clears FLAG_FULLSCREEN, and false does the reverse,
     * so after any call exactly one of the two flags is set by this method.
     */
    public void setFullScreen(boolean isFullscreen)
	{
		if(isFullscreen)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	
	public void showActiveAdverts()
	{
		// Does nothing unless the activity is between onCreate and onDestroy.
		if (fragmentManager != null)
		{
			Session.logError(logTag,"BackStack Count: " + fragmentManager.getBackStackEntryCount());
			
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			Fragment fragment = fragmentManager.findFragmentByTag("ActiveAdvertsTag");
			// The first call adds the fragment under its tag; later calls find that tag and
			// replace it with a fresh instance, so the list is rebuilt each time it is shown.
			if(fragment == null)
			{
				fragment = new ActiveAdvertsFragment();
				fragmentTransaction.add(ViewIds.frameLayoutController, fragment, "ActiveAdvertsTag");
			}
			else
			{
				fragmentTransaction.replace(ViewIds.frameLayoutController, new ActiveAdvertsFragment(),"ActiveAdvertsTag");
			}
			
			// None of these transactions go on the back stack, so the logged count is not changed
			// by them; commitAllowingStateLoss commits even after state is saved, but then the
			// change can be lost on restore.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	protected void unhighlightText(TextView textView)
	{
		// Setting the flags to 0 removes the underline along with any other paint flags the view
		// had.
		textView.setPaintFlags(0);
		textView.setTextColor(blackColor);
	}

    public void showConsumedAdverts()
    {
        if (fragmentManager != null)
        {
            Session.logError(logTag,"BackStack Count: " + fragmentManager.getBackStackEntryCount());

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("ConsumedAdvertsTag");
            // Same add-or-replace steps as showActiveAdverts, with the consumed-adverts fragment;
            // the one tag both finds and names it.
            final String tag = "ConsumedAdvertsTag";
            if(fragment == null)
            {
                fragmentTransaction.add(ViewIds.frameLayoutController, new ConsumedAdvertsFragment(), tag);
            }
            else
            {
                fragmentTransaction.replace(ViewIds.frameLayoutController, new ConsumedAdvertsFragment(),tag);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Shows AdvertsHelpFragment under its tag with the same add-or-replace steps.
     */
    public void showHowAdverts()
    {
        if (fragmentManager != null)
        {
            Session.logError(logTag,"BackStack Count: " + fragmentManager.getBackStackEntryCount());

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag("AdvertsHowTag");
            final String tag = "AdvertsHowTag";
            if(fragment == null)
            {
                fragmentTransaction.add(ViewIds.frameLayoutController, new AdvertsHelpFragment(), tag);
            }
            else
            {
                fragmentTransaction.replace(ViewIds.frameLayoutController, new AdvertsHelpFragment(),tag);
            }

            fragmentTransaction.commitAllowingStateLoss();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.gift_centre);

		// Stored first, so the show methods called from onResume have a manager to use.
		fragmentManager = getFragmentManager();
		
		blackColor = getResources().getColor(ColorResources.Black);
        redColor = getResources().getColor(ColorResources.Red);

		backButton = (Button) findViewById(ViewIds.buttonBack);
        sponsorToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShowSponsors);

		// Tab Content Views.
		activeAdvertsTab = (LinearLayout) findViewById(ViewIds.tabAdvertsActive);
        completedAdvertsTab = (LinearLayout) findViewById(ViewIds.tabAdvertsCompleted);
		howAdvertsTab = (LinearLayout) findViewById(ViewIds.tabAdvertsHow);
		
		activeTextView = (TextView) findViewById(ViewIds.textViewActive);
        completedTextView = (TextView) findViewById(ViewIds.textViewCompleted);
		howTextView = (TextView) findViewById(ViewIds.textViewHow);
		
		activeText = getResources().getString(StringResourceIds.Text_Adverts_Active);
        completedText = getResources().getString(StringResourceIds.Text_Adverts_Completed);
		howText = getResources().getString(StringResourceIds.Text_Adverts_How);
	}

	@Override
	protected void onDestroy() {
		
		// Cleared before super.onDestroy, so a show call that arrives later does nothing.
		fragmentManager = null;
		
		super.onDestroy();
	}

	@Override
	public void onPause(){
	    // The listener is removed only if onResume has already created a sensorManager.
	    if (sensorManager != null) {
	        sensorManager.unregisterListener(this);         
            }
    
        if (audioManager != null)
        {
            // Turns the speakerphone off when leaving the screen, undoing the default set in
            // onResume.
            audioManager.setSpeakerphoneOn(false);
        }
        
        audioManager.setSpeakerphoneOn(false);

	  super.onPause();    
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Opening the screen counts as seeing the gifts, so the flag is cleared before the main
		// screen's badge is refreshed.
		UserSettingsStore.setBoolean( SettingKey.HasUnseenGifts , false);
		MainActivity.refreshGiftBadge();

        // Expired adverts are removed before counting, so the tutorial check only sees adverts
        // still on offer.
        Session.deleteExpiredAdverts();

        int advertsCount = Session.getAdvertCountAboveMinBalance();
        boolean shouldShowTutorial = getResources().getBoolean( BooleanIds.Preference_Should_Show_Tutorial );
        boolean hasSeenTutorial = UserSettingsStore.getBoolean(SettingKey.HasSeenGiftCentreTutorial);

        // Example: with 2 qualifying adverts, the resource flag true and no earlier viewing, the
        // tutorial starts and is stored as seen at once, so it runs only once. With 0 adverts it
        // waits for a later visit.
        if(advertsCount > 0 && shouldShowTutorial && !hasSeenTutorial)
        {
            startTutorial();
            UserSettingsStore.setBoolean(SettingKey.HasSeenGiftCentreTutorial, true);
        }

        boolean showSponsorOffers = UserSettingsStore.getBoolean(SettingKey.ShowSponsorOffers);
        sponsorToggle.setChecked(showSponsorOffers);

		// Fetched before the speaker is set and before the sensor is registered, because the
		// sensor callback uses it; while this screen is in front, volume keys adjust the voice
		// call stream.
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		// Obtain instance of SensorManager 
	    sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE); 
	    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		
        // Speakerphone starts on and stays on until the proximity sensor reports a zero reading.
        audioManager.setSpeakerphoneOn(true);
        
        showActiveAdverts();
    	
        activeTextView.setText(activeText);
        completedTextView.setText(completedText);
        howTextView.setText(howText);
        
        // New listeners are created on every resume, each holding this activity.
        activeAdvertsTab.setOnClickListener(new GiftCentreClickListener(this));
        completedAdvertsTab.setOnClickListener(new GiftCentreResetClickListener(this));
        howAdvertsTab.setOnClickListener(new GiftCentreAltClickListener(this));
        
        // Runs the active tab's listener as if it were tapped, after showActiveAdverts has already
        // put the active list in place.
        activeAdvertsTab.callOnClick();
        
        if (sensorManager != null) {
            // Registered last, so readings only start once the audio manager and views are ready;
            // onPause removes it.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
            }
        backButton.setOnClickListener(new GiftCentreFinishClickListener(this));
        sponsorToggle.setOnClickListener(new GiftCentreSponsorOffersToggleListener(this));
	}
}
