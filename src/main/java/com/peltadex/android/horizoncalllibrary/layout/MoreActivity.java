package com.peltadex.android.horizoncalllibrary.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;

/**
 * The "More" screen: contact sync with its spinning buttons, the tracking (GPS) toggle with the
 * current position, the settings toggles and a popup listing the call recordings. Its views are
 * static so the sync tasks and handlers can reach them without a reference to the screen.
 */
public class MoreActivity extends HorizonActivity {

	{
		activityType = "M";
	}

	static final String className = MoreActivity.class.getName();

	static MoreActivity instance;
	static CallManager callManager;

	static View syncContactsButton;
	static View synchronizeButton;
	static Animation rotateAnimation;
	static TextView gpsLatitudeView;
	static TextView gpsLongitudeView;

	/** Clears the sync button's spin once a contact rebuild has finished. */
	static final Handler syncAnimationHandler = new ClearSyncContactsAnimationHandler();

	CompoundButton enableTrackingToggle;
	Dialog recordingsPopup;
	File[] recordingFiles;

	final CallServiceConnection2 callServiceConnection = new CallServiceConnection2(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(LayoutResources.more);
		rotateAnimation = AnimationUtils.loadAnimation(this, AnimationIds.rotate);

		syncContactsButton = findViewById(ViewIds.buttonSyncContacts);
		syncContactsButton.setOnClickListener(new MoreRefreshClickListener(this));
		synchronizeButton = findViewById(ViewIds.buttonSynchronize);
		synchronizeButton.setOnClickListener(new RefreshClickListener3(this));
		gpsLatitudeView = (TextView) findViewById(ViewIds.textViewGPSLatitude);
		gpsLongitudeView = (TextView) findViewById(ViewIds.textViewGPSLongitude);

		enableTrackingToggle = (CompoundButton) findViewById(ViewIds.toggleButtonEnableTracking);
		enableTrackingToggle.setOnClickListener(new MiningToggleClickListener(this));

		CompoundButton tutorialToggle = (CompoundButton) findViewById(ViewIds.toggleButtonShowTutorial);
		tutorialToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.HasSeenMainTutorial));
		tutorialToggle.setOnClickListener(new TutorialToggleClickListener(this));

		// Each settings toggle shows its stored value and writes back through one listener.
		SettingsCheckedListener checkedListener = new SettingsCheckedListener(this);
		int[] toggles = { ViewIds.toggleButtonHideKeyboardOnSendMessage, ViewIds.toggleButtonCaptureSMS,
				ViewIds.toggleButtonShowMessagePreview, ViewIds.toggleButtonShowSponsors,
				ViewIds.toggleButtonSendTypingStatus, ViewIds.toggleButtonShareOnlineStatus,
				ViewIds.toggleButtonAutoQualityAdjustment };
		SettingKey[] keys = { SettingKey.HideKeyboardOnSendMessage, SettingKey.CaptureSMS,
				SettingKey.ShowMessagePreview, SettingKey.ShowSponsorOffers,
				SettingKey.SendTypingAndSeen, SettingKey.ShareOnlineStatus,
				SettingKey.EnableAutomaticQualitySwitching };
		for (int i = 0; i < toggles.length; i++) {
			CompoundButton toggle = (CompoundButton) findViewById(toggles[i]);
			toggle.setChecked(UserSettingsStore.getBoolean(keys[i]));
			toggle.setOnCheckedChangeListener(checkedListener);
		}

		recordingFiles = new File(MediaStorage.recordingsDir).listFiles();
		if (recordingFiles == null)
			recordingFiles = new File[0];
		String[] names = new String[recordingFiles.length];
		for (int i = 0; i < recordingFiles.length; i++)
			names[i] = recordingFiles[i].getName();
		ListView recordingsList = new ListView(this);
		recordingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		recordingsList.setOnItemClickListener(new AudioFileClickListener(this));
		recordingsPopup = new Dialog(this);
		recordingsPopup.setContentView(recordingsList);
		findViewById(ViewIds.tableRowRecordings).setOnClickListener(new ShowDialogClickListener2(this));

		findViewById(ViewIds.buttonRefresh).setOnClickListener(new MoreFirstClickListener(this));
		findViewById(ViewIds.buttonDelete).setOnClickListener(new MoreDeleteClickListener(this));
		findViewById(ViewIds.buttonBack).setOnClickListener(new MoreCloseClickListener(this));
		findViewById(ViewIds.textViewClose).setOnClickListener(new FinishClickListener3(this));

		bindService(new Intent(this, CallManager.class), callServiceConnection, Context.BIND_AUTO_CREATE);
		new HashRateUpdateTask(this, this).executeSafely(new String[0]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		enableTrackingToggle.setChecked(UserSettingsStore.getBoolean(SettingKey.EnableTracking));
		if (Session.isActive())
			synchronizeButton.startAnimation(rotateAnimation);
	}

	@Override
	protected void onDestroy() {
		unbindService(callServiceConnection);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	/** Stops the sync button's spin from any thread. */
	static void refresh() {
		syncAnimationHandler.sendEmptyMessage(0);
	}

	/** True when the network or the GPS location provider is switched on. */
	boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	void showLocationDialog() {
		new AlertDialog.Builder(this)
			.setMessage(StringResourceIds.Text_GPS_Unavailable)
			.setPositiveButton(android.R.string.ok, new LocationSettingsDialogListener(this))
			.setNegativeButton(android.R.string.cancel, new DialogCancelListener(this))
			.show();
	}

	void notifyMainActivity() {
		SettingsMainActivity.notifyMainHandler();
	}

	void refreshMainScreen() {
		MainActivity.refreshMainScreen();
		finish();
	}
}
