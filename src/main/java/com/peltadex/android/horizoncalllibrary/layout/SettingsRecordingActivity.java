/*
 * Lists the recordings directory each time the screen resumes. When the directory holds files,
 * their names feed a RecordingAdapter in the list view; otherwise the no-recordings layout is
 * shown instead. onCreate only binds views and points both back controls at MainActivity.goBack,
 * and onPause closes the soft keyboard. The views and the adapter live in static fields shared by
 * every instance.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.support.RecordingAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SettingsRecordingActivity extends HorizonActivity {
	// activity code held by the base class
	{
		activityType = "N1";
	}
	private static final String TAG =  SettingsRecordingActivity.class.getName(); 

	protected static EditText dummyEditText;		
	protected static Animation rotateAnimation;
	protected static RelativeLayout noRecordingsLayout;
	protected static ListView recordingsList;
	
	protected LinearLayout dummyFocusLayout;
	protected LinearLayout backLayout;
	
	/**
	 * Replaced by a new adapter on every resume that finds files; when none are found, the
	 * previous adapter is kept.
	 */
	public static RecordingAdapter recordingsAdapter;

	protected Button backButton;
	    	
	protected File[] recordingFiles;
	
	protected final Handler handler = new Handler();
	
	protected void hideKeyboard() {
	InputMethodManager imm = 
		(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// All setup sits in one try, so an exception is logged and the remaining views stay
		// unassigned.
		try {
			super.onCreate(savedInstanceState);    	

			setContentView(LayoutResources.settings_recordings );		
			rotateAnimation = AnimationUtils.loadAnimation(this, AnimationIds.rotate);

			dummyEditText = (EditText) findViewById( ViewIds.editTextDummy );		
			recordingsList = (ListView) findViewById( ViewIds.listViewRecordings );
			noRecordingsLayout = (RelativeLayout) findViewById( ViewIds.relativeLayoutNoRecordings );
			
			backButton = (Button)findViewById( ViewIds.buttonBack);
			backButton.setOnClickListener( new View.OnClickListener() {public void onClick(View view) { MainActivity.goBack(SettingsRecordingActivity.this); } });
			dummyFocusLayout = (LinearLayout)findViewById( ViewIds.linearLayoutDummyFocusAdvancedSettings );
			backLayout = (LinearLayout)findViewById( ViewIds.linearLayoutBack);
			backLayout.setOnClickListener( new View.OnClickListener() {public void onClick( View view ) { MainActivity.goBack(SettingsRecordingActivity.this); } });    		
			dummyFocusLayout = (LinearLayout)findViewById( ViewIds.linearLayoutDummyFocusAdvancedSettings );
		} 
		catch (  Exception e )
		{
			Session.logError( TAG, "Error creating SettingsRecordingActivity.", e );
		}
	}   
	
	@Override
	protected void onPause() {
		// The keyboard step is wrapped so that a failure is logged and the required super.onPause
		// still runs afterwards.
		try
		{					
			hideKeyboard();
		}
		catch(Exception e)
		{
			Session.logError( TAG, "Error Pausing Settings.", e );
		}
		super.onPause();
	}
	
	@Override    
	protected void onResume() {
		super.onResume();   

		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		File f = new File(MediaStorage.recordingsDir);
		// listFiles returns null when the directory is missing or unreadable, and an empty array
		// when it has no entries; both cases show the no-recordings layout.
		recordingFiles = f.listFiles();
		
		if ((recordingFiles != null) && recordingFiles.length != 0) {
			noRecordingsLayout.setVisibility(View.GONE);
			recordingsList.setVisibility(View.VISIBLE);
			// Names come from a separate list call whose null filter accepts every entry, so the
			// adapter receives plain file names rather than File objects.
			ArrayList<String> recordings = new ArrayList<String>(Arrays.asList(f.list(null)));
			recordingsAdapter = new RecordingAdapter(this, LayoutResources.recording_listitem, ViewIds.textViewId, recordings);
			recordingsList.setAdapter(recordingsAdapter);
		} else {
			noRecordingsLayout.setVisibility(View.VISIBLE);
			recordingsList.setVisibility(View.GONE);
		}
	} 
}
