/*
 * Shows four privacy toggles and keeps them in step with UserSettingsStore. onCreate gives each
 * toggle its own listener object built with this activity, and every onResume reloads the checked
 * states from the store. SettingsMainActivity.loadAdvancedSettings sets these same four keys to
 * true the first time it runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

public class SettingsPrivacyActivity extends HorizonActivity  {
	// the screen's code for the statistics
	{
		activityType = "K4";
	}


	protected ToggleButton captureSmsToggle;
	protected ToggleButton showPreviewToggle;
	protected ToggleButton sendTypingToggle;   
	protected ToggleButton shareOnlineStatusToggle;
	protected Button backButton;
	
	
	/**
	 * Listeners are attached in onCreate before the first onResume, so setChecked here fires a
	 * toggle's listener whenever the stored value differs from the toggle's current state.
	 */
	protected void refreshToggles(){
		shareOnlineStatusToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.ShareOnlineStatus));
		sendTypingToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeen));
		captureSmsToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.CaptureSMS));
		showPreviewToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		

		super.onCreate(savedInstanceState);  	

		setContentView(LayoutResources.settings_privacy);
		backButton = (Button)findViewById(ViewIds.buttonBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.goBack(SettingsPrivacyActivity.this);
			}    		
    	});
		
		shareOnlineStatusToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShareOnlineStatus);
		sendTypingToggle = (ToggleButton) findViewById( ViewIds.toggleButtonSendTypingStatus );
		captureSmsToggle = (ToggleButton) findViewById(ViewIds.toggleButtonCaptureSMS);
		showPreviewToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShowMessagePreview);
		
		
		shareOnlineStatusToggle.setOnCheckedChangeListener(new PrivacyShareToggleListener(this));
		sendTypingToggle.setOnCheckedChangeListener(new PrivacyTypingCheckListener(this));
		captureSmsToggle.setOnCheckedChangeListener(new CaptureSmsCheckListener(this));
		showPreviewToggle.setOnCheckedChangeListener(new PrivacyPreviewListener(this));
	}   

	@Override
	protected void onResume() {			

		// Reloading on every resume picks up values changed elsewhere while this screen was
		// hidden.
		super.onResume();
		refreshToggles();
	} 
}
