/*
 * Builds the main settings screen. onCreate inflates the layout and stores its rows, badges and
 * toggles in fields, most of them static so that the static updateBadges and hideBadge can reach
 * them. It then wires each row to another settings screen, a MainActivity action or a
 * UserSettingsStore key. onResume spins the sync icon while a session is active, seeds first-run
 * privacy defaults, copies stored values into the toggles, hides the sync row for speakers and
 * refreshes the badges through MainActivity.UpdateNewItemBadges. UserSettingsStore is the state
 * this screen shares with the other settings screens.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltadex.android.horizoncalllibrary.AnimationIds;
import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.message.MessageType;

import java.io.File;

public class SettingsMainActivity extends HorizonActivity  {
	
	// activity code held by the base class
	{
		activityType = "K1";
	}
	
	final static String TAG =  SettingsMainActivity.class.getName();
	
	/**
	 * One handler is shared by every instance. notifyMainHandler posts a Message with no what code
	 * and no data, so the handler receives only the signal itself.
	 */
	final static Handler mainHandler = new SettingsMainHandler();
	public static void notifyMainHandler() {
	    mainHandler.sendMessage(new Message());
	}

	/**
	 * Badge views are static so that the static updateBadges can use them without an instance.
	 * They hold whatever the latest onCreate found, and they are null before any onCreate has run.
	 */
	protected static ImageView callSettingsBadgeNew;
	protected static TextView callSettingsBadge;
	protected static ImageView privacySettingsBadgeNew;
	protected static TextView privacySettingsBadge;
	protected static ImageView historyBadgeNew;
	protected static TextView historyBadge;	
	
	protected static ImageView feedbackBadgeNew;
	protected static TextView feedbackBadge;
	protected static ImageView recordingsBadgeNew;
	protected static TextView recordingsBadge;
	protected static ImageView checkUpdatesBadgeNew;
	protected static TextView checkUpdatesBadge;
	protected static ImageView aboutBadgeNew;
	protected static TextView aboutBadge;
	protected static Button synchronizeButton;
	protected static LinearLayout callSettingsRow;
	protected static LinearLayout privacySettingsRow;
	protected static LinearLayout recordingsRow;
	protected static LinearLayout historyRow;
	protected static LinearLayout feedbackRow;
	protected static LinearLayout aboutRow;
	protected static LinearLayout checkUpdatesRow;
	protected static LinearLayout synchronizeRow;
	protected static LinearLayout hideKeyboardRow;  
	protected static LinearLayout highBandwidthRow;
	protected static LinearLayout resetTutorialRow;
	protected static EditText dummyEditText;		
	protected static TextView recordingsTextView;
	
	/**
	 * These are filled in onCreate from string resources, and appNumber also passes through
	 * Session.replaceAppName.
	 */
	protected static String loginError;
	protected static String appNumber;
	
	protected static String purchaseDidPage;

	static protected Animation rotateAnimation;
	
	/**
	 * Hides both badge views of one row, then clears that number's highlight in Session. Each of
	 * the numbers 12 to 18 picks one pair; any other number hides nothing but is still passed to
	 * Session.deleteUiHighlight.
	 */
	final void hideBadge( int listItem ) {
		switch (listItem) {
		case 12:
			callSettingsBadgeNew.setVisibility(View.GONE);
			callSettingsBadge.setVisibility(View.GONE);
			break;
		case 13:
			privacySettingsBadgeNew.setVisibility(View.GONE);
			privacySettingsBadge.setVisibility(View.GONE);
			break;
		case 14:
			historyBadgeNew.setVisibility(View.GONE);
			historyBadge.setVisibility(View.GONE);
			break;	
		case 15:
			feedbackBadgeNew.setVisibility(View.GONE);
			feedbackBadge.setVisibility(View.GONE);
			break;
		case 16:
			recordingsBadgeNew.setVisibility(View.GONE);
			recordingsBadge.setVisibility(View.GONE);
			break;
		case 17:
			checkUpdatesBadgeNew.setVisibility(View.GONE);
			checkUpdatesBadge.setVisibility(View.GONE);
			break;
		case 18:
			aboutBadgeNew.setVisibility(View.GONE);
			aboutBadge.setVisibility(View.GONE);
			break;			   
		}	

		Session.deleteUiHighlight( listItem );
	}
	
	/**
	 * Passes each of the fourteen badge views, seven image and text pairs, to
	 * MainActivity.UpdateNewItemBadges. It reads the static fields, so an onCreate must have
	 * assigned them first.
	 */
	public static void updateBadges() {
		
		MainActivity.UpdateNewItemBadges(callSettingsBadgeNew);
		MainActivity.UpdateNewItemBadges(callSettingsBadge);
		MainActivity.UpdateNewItemBadges(privacySettingsBadgeNew);
		MainActivity.UpdateNewItemBadges(privacySettingsBadge);
		MainActivity.UpdateNewItemBadges(historyBadgeNew);
		MainActivity.UpdateNewItemBadges(historyBadge);
		MainActivity.UpdateNewItemBadges(feedbackBadgeNew);
		MainActivity.UpdateNewItemBadges(feedbackBadge);
		MainActivity.UpdateNewItemBadges(recordingsBadgeNew);
		MainActivity.UpdateNewItemBadges(recordingsBadge);
		MainActivity.UpdateNewItemBadges(checkUpdatesBadgeNew);
		MainActivity.UpdateNewItemBadges(checkUpdatesBadge);
		MainActivity.UpdateNewItemBadges(aboutBadgeNew);
		MainActivity.UpdateNewItemBadges(aboutBadge);
	}
	
	/**
	 * Each of these four methods takes a View so it can act as a click target, and starts its
	 * screen with that view's context.
	 */
	public void CreditTopUp(View v){
		Intent intent = new Intent(v.getContext(), VoucherTopUpActivity.class);
		startActivity(intent);
	}
	
	public void ShowCallSettings(View v) {		
		Intent intent = new Intent(v.getContext(), SettingsCallActivity.class);
		startActivity(intent);		     
	}
	
	public void ShowPrivacySettings(View v) {		
		Intent intent = new Intent(v.getContext(), SettingsPrivacyActivity.class);
		startActivity(intent);		     
	}
	public void ShowRecordingsSettings(View v) {		
		Intent intent = new Intent(v.getContext(), SettingsRecordingActivity.class);
		startActivity(intent);		     
	}
	
	/**
	 * Hides the sync row only in speaker sessions. Nothing here shows the row again, so once
	 * hidden it stays hidden for this activity instance.
	 */
	protected void hideSynchronizeRow() {
		if(Session.isSpeaker)		
			synchronizeRow.setVisibility(View.GONE);
	}
	
	/**
	 * Uses dummyEditText's window token because any view attached to this window identifies it;
	 * flags 0 simply closes the soft keyboard if it is open.
	 */
	protected void hideKeyboard() {
		InputMethodManager imm = 
			(InputMethodManager)getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(dummyEditText.getWindowToken(), 0);
	}
	
	
	/**
	 * Built in onCreate only when the recordings directory could be listed; otherwise it stays
	 * null.
	 */
	public ListPopupWindow recordingsPopup;
	
	protected Button backButton;
	
	protected ToggleButton hideKeyboardToggle;
	protected ToggleButton tutorialToggle;
	protected ToggleButton highBandwidthToggle;
	
	protected LinearLayout dummyFocusLayout;
	protected LinearLayout backLayout;
	
	/**
	 * Snapshot of the recordings directory taken in onCreate. The popup's item positions index
	 * into this array.
	 */
	protected File[] recordingFiles;
	
	protected final Handler handler = new Handler();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// All setup runs inside one try, so an exception is logged and every step after it is
		// skipped, leaving the later fields unassigned.
		try {
			super.onCreate(savedInstanceState);    	

			setContentView(LayoutResources.settings_main);		
			// Stored in a static field that both the sync click listener and onResume use.
			rotateAnimation = AnimationUtils.loadAnimation(this, AnimationIds.rotate);

			hideKeyboardToggle = (ToggleButton) findViewById(ViewIds.toggleButtonHideKeyboardOnSendMessage);
			tutorialToggle = (ToggleButton) findViewById(ViewIds.toggleButtonShowTutorial);
			highBandwidthToggle = (ToggleButton) findViewById(ViewIds.toggleButtonHighUsageOnMobileData);
			dummyEditText = (EditText) findViewById( ViewIds.editTextDummy );		
			callSettingsRow = (LinearLayout)findViewById( ViewIds.tableRowCallSettings );
			privacySettingsRow = (LinearLayout)findViewById( ViewIds.tableRowPrivacySettings );	
			historyRow = (LinearLayout)findViewById( ViewIds.tableRowHistory );	
			feedbackRow = (LinearLayout)findViewById( ViewIds.tableRowFeedback  );		
			aboutRow = (LinearLayout)findViewById( ViewIds.tableRowAbout );
			checkUpdatesRow = (LinearLayout)findViewById( ViewIds.tableRowCheckForUpdates  );		
			hideKeyboardRow = (LinearLayout) findViewById( ViewIds.tableRowHideKeyboardOnSendMessage );
			highBandwidthRow = (LinearLayout) findViewById( ViewIds.tableRowHighBandwidthOnDataConnection );
			resetTutorialRow = (LinearLayout) findViewById( ViewIds.tableRowResetTutorial );	
			synchronizeRow = (LinearLayout)findViewById( ViewIds.tableRowSynchronize );
			recordingsRow = (LinearLayout) findViewById( ViewIds.tableRowRecordings );
			recordingsTextView = (TextView) findViewById( ViewIds.textViewRecordings );
			
			callSettingsBadgeNew  = (ImageView)findViewById( ViewIds.tableRowCallSettingsBadgeNew );
			callSettingsBadge  = (TextView)findViewById( ViewIds.tableRowCallSettingsBadge );
			privacySettingsBadgeNew  = (ImageView)findViewById( ViewIds.tableRowPrivacySettingsBadgeNew );
			privacySettingsBadge  = (TextView)findViewById( ViewIds.tableRowPrivacySettingsBadge );
			historyBadgeNew  = (ImageView)findViewById( ViewIds.tableRowHistoryBadgeNew );
			historyBadge  = (TextView)findViewById( ViewIds.tableRowHistoryBadge );	
			
			feedbackBadgeNew  = (ImageView)findViewById( ViewIds.tableRowFeedbackBadgeNew );
			feedbackBadge  = (TextView)findViewById( ViewIds.tableRowFeedbackBadge );
			recordingsBadgeNew  = (ImageView)findViewById( ViewIds.tableRowRecordingsBadgeNew );
			recordingsBadge  = (TextView)findViewById( ViewIds.tableRowRecordingsBadge );
			checkUpdatesBadgeNew  = (ImageView)findViewById( ViewIds.tableRowCheckForUpdatesBadgeNew );
			checkUpdatesBadge  = (TextView)findViewById( ViewIds.tableRowCheckForUpdatesBadge );
			aboutBadgeNew  = (ImageView)findViewById( ViewIds.tableRowAboutBadgeNew );
			aboutBadge  = (TextView)findViewById( ViewIds.tableRowAboutBadge );

			// Skipped when the layout has no recordings row; otherwise the row's visibility
			// follows RecordingEnabled each time onCreate runs.
			if(recordingsRow != null) {
				if(UserSettingsStore.getBoolean(SettingKey.RecordingEnabled))
					recordingsRow.setVisibility(View.VISIBLE);
				else
					recordingsRow.setVisibility(View.GONE);
				
				// The row opens the recordings screen, which lists them even when there are none yet.
				recordingsRow.setOnClickListener(new SettingsRecordingsClickListener(this));
				String sdcardPath = Environment.getExternalStorageDirectory().getPath();
				// listFiles returns null when the path is not a readable directory, and then no
				// popup is built; an empty directory gives a popup with no items.
				recordingFiles = new File(MediaStorage.recordingsDir).listFiles();
				if (recordingFiles != null) {
					// Names are copied in array order, so list position i maps back to
					// recordingFiles[i] in the item click handler.
					String[] fileNames = new String[recordingFiles.length];
					for (int i = 0; i < recordingFiles.length; i++) {
						fileNames[i] = recordingFiles[i].getName();
					}
					recordingsPopup = new ListPopupWindow(SettingsMainActivity.this);
					recordingsPopup.setAdapter(new ArrayAdapter<String>(SettingsMainActivity.this,
																		android.R.layout.simple_list_item_1,
																		fileNames));
					recordingsPopup.setAnchorView(recordingsTextView);
					// The modal popup takes focus, so a touch outside dismisses it instead of
					// reaching the views beneath.
					recordingsPopup.setModal(true);
					recordingsPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
							                    final View view,
												int position,
												long id)
						{
							Intent fileIntent = new Intent();
							fileIntent.setAction(Intent.ACTION_VIEW);
							// Rebuilds the path from the directory and the file name and opens it
							// with ACTION_VIEW. The MIME type comes from the extension: a name
							// ending in .mp3 gives extension mp3 and type audio/mpeg, while an
							// unknown extension gives a null type.
							fileIntent.setDataAndType(Uri.fromFile(new File(MediaStorage.recordingsDir + "/" + recordingFiles[position].getName())),
													  MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(recordingFiles[position].getName())));
							startActivity(fileIntent);
							recordingsPopup.dismiss();
						}
					});
				}
			}
			
    		Resources resources = this.getResources();
    		purchaseDidPage  = resources.getString( StringResourceIds.purchase_did_page  );   		
    		loginError = getString(StringResourceIds.Error_Login);
			
			// One listener serves all three toggles and branches on the view id; the first two
			// branches store isChecked under their own setting key.
			ToggleButton.OnCheckedChangeListener toggleListener = new ToggleButton.OnCheckedChangeListener() 
			{      
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{		
					int resourceId = buttonView.getId();		
					if (resourceId == ViewIds.toggleButtonHideKeyboardOnSendMessage)
					{						
						if(isChecked)
							UserSettingsStore.setBoolean( SettingKey.HideKeyboardOnSendMessage, true  );											
						else
							UserSettingsStore.setBoolean( SettingKey.HideKeyboardOnSendMessage, false );						
					}
					else if (resourceId == ViewIds.toggleButtonHighUsageOnMobileData)
					{						
						if(isChecked)
							UserSettingsStore.setBoolean( SettingKey.AllowHighBandWidthContentOnMobileData, true  );											
						else
							UserSettingsStore.setBoolean( SettingKey.AllowHighBandWidthContentOnMobileData, false );						
					}
					else if (resourceId == ViewIds.toggleButtonShowTutorial)
					{						
						// Checking it shows the tutorials again: the main one at the next start,
						// the secure-messaging and gift centre ones on their screens. Unchecking
						// does nothing.
						if(isChecked)
						{
							UserSettingsStore.setBoolean( SettingKey.HasSeenMainTutorial, false );
							UserSettingsStore.setBoolean( SettingKey.HasSeenSecureMessagingTutorial, false );
							UserSettingsStore.setBoolean( SettingKey.HasSeenGiftCentreTutorial, false );
						}
					}
				}       
			};
			
	    	// The back button and the back layout both lead to goBack.
	    	backButton = (Button)findViewById( ViewIds.buttonBack);
			backButton.setOnClickListener(
				new Button.OnClickListener() 
				{
					public void onClick(View v) { goBack(); }
				}
			);
			synchronizeButton = (Button)findViewById( ViewIds.buttonSynchronize);
			synchronizeButton.setOnClickListener(
				new Button.OnClickListener() 
				{
					public void onClick(View v) 
					{
						// The spin is skipped for speakers, whose sync row hideSynchronizeRow
						// hides, but Synchronize(true) runs in both cases.
						if( !Session.isSpeaker )
							synchronizeButton.startAnimation(rotateAnimation );
						MainActivity.Synchronize(true);
					}
				}
			);    	
			    			    	    	    	
			callSettingsRow.setOnClickListener( 
				new View.OnClickListener() 
				{
					public void onClick(View v) { ShowCallSettings(v); }
				}
			);	
			
			privacySettingsRow.setOnClickListener( 
				new View.OnClickListener() 
				{
					public void onClick(View v) { ShowPrivacySettings(v); }
				}
			);
			
			historyRow.setOnClickListener(			
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// finish only marks this activity for closing, so the following lines
						// still run. The row is marked selected and the nav tab is set to 0 before
						// the history button is clicked from code.
						v.setSelected(true);
						SettingsMainActivity.this.finish(); 
						MainActivity.CurrentNavTab = 0;
						MainActivity.history_button.performClick();					
					}
				}				
			 );
			
    	    feedbackRow.setOnClickListener( 
    	    		new View.OnClickListener() 
    	    		{
    	    			public void onClick(View v) 
    	    			{
    						// Opens an email with the recipient and subject taken from resources
    						// and an empty body.
    						String email_to = getResources().
    								getString (StringResourceIds.Email_To_Feedback);
  	    			
    						String email_subject = getResources().
    								getString (StringResourceIds.Email_Feedback_Subject);	
    						
    						Session.ShowSendEmailIntent(email_to, email_subject, ""); 
    	    			}    	    		
    	    		} 
    	    );
    	    
    		aboutRow.setOnClickListener( 
    				new View.OnClickListener() 
    				{
    					public void onClick(View v) 
    					{
							Intent intent = new Intent(v.getContext(), SettingsAboutActivity.class);
							startActivity(intent);			     
    					}    	    		
    				} 
    		);
    		
    		checkUpdatesRow.setOnClickListener( 
    				new View.OnClickListener() 
    				{
    					public void onClick(View v)
    					{
    						// Brings MainActivity up first, then asks it to attempt the upgrade.
    						MainActivity.startMain(SettingsMainActivity.this);
    						MainActivity.AttemptAutoUpgrade();    							    					
    					}    	    		
    				} 
    		);
    		    		
			// loadAdvancedSettings later calls setChecked on these toggles. That fires this
			// listener only when the state changes, and the listener then writes back the value it
			// just read.
			hideKeyboardToggle.setOnCheckedChangeListener(toggleListener);
			tutorialToggle.setOnCheckedChangeListener(toggleListener);
			// A tap on the reset-tutorial row flips its toggle.
			resetTutorialRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { tutorialToggle.toggle(); }
			});
			highBandwidthToggle.setOnCheckedChangeListener(toggleListener);

			dummyFocusLayout = (LinearLayout)findViewById( ViewIds.linearLayoutDummyFocusAdvancedSettings);
			backLayout = (LinearLayout)findViewById( ViewIds.linearLayoutBack);
			
			// The tutorial row is removed when the Preference_Should_Show_Tutorial boolean
			// resource is false.
			if(
				!getResources().
					getBoolean( BooleanIds.Preference_Should_Show_Tutorial )			
			)
				resetTutorialRow.setVisibility(View.GONE);
			
			// The high-bandwidth row stays visible only if the user's account allows the Giphy
			// message type.
			if (!CallSignaling.userAccount.isAllowed(MessageType.Giphy.getCode()))
				highBandwidthRow.setVisibility(View.GONE);

			appNumber = resources.getString(StringResourceIds.Text_App_Number);   		
			
			appNumber = Session.replaceAppName(appNumber);

			backLayout.setOnClickListener( 
				new LinearLayout.OnClickListener() 
				{
					public void onClick( View v ) { goBack(); }
				} 
			);    		
			
			dummyFocusLayout = 
			(LinearLayout)findViewById( ViewIds.linearLayoutDummyFocusAdvancedSettings );
		} 
		catch (  Exception e )
		{
			Session.logError( TAG, "Error creating SettingsMainActivity.", e );
		}
	}   
	
	/**
	 * Both navigation helpers hand this activity to MainActivity.
	 */
	public void goBack(){
		MainActivity.goBack(this);
	}
	
	public void goHome(){
		MainActivity.startMain(this);
	}
		
	/**
	 * Each of the four privacy settings has a companion ...Set flag. While the flag reads false,
	 * the setting is forced to true and the flag is raised, so the default is applied once. For
	 * example, if CaptureSMSSet reads false, CaptureSMS becomes true; on later runs the flag is
	 * true and CaptureSMS keeps whatever value the user chose.
	 */
	protected void loadAdvancedSettings(){
		try
		{	
			if(!UserSettingsStore.getBoolean(SettingKey.CaptureSMSSet))
			{
				UserSettingsStore.setBoolean(SettingKey.CaptureSMS, true);
				UserSettingsStore.setBoolean(SettingKey.CaptureSMSSet, true);
			}
			if(!UserSettingsStore.getBoolean(SettingKey.ShowMessagePreviewSet))
			{
				UserSettingsStore.setBoolean(SettingKey.ShowMessagePreview, true);
				UserSettingsStore.setBoolean(SettingKey.ShowMessagePreviewSet, true);
			}
			if(!UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeenSet))
			{
				UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeen, true);
				UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeenSet, true);
			}
			if(!UserSettingsStore.getBoolean(SettingKey.ShareOnlineStatusSet))
			{
				UserSettingsStore.setBoolean(SettingKey.ShareOnlineStatus, true);
				UserSettingsStore.setBoolean(SettingKey.ShareOnlineStatusSet, true);
			}

			// Only these two toggles are on this screen; SettingsPrivacyActivity shows the four
			// privacy keys seeded above.
			hideKeyboardToggle.setChecked( UserSettingsStore.getBoolean(SettingKey.HideKeyboardOnSendMessage));
			highBandwidthToggle.setChecked( UserSettingsStore.getBoolean(SettingKey.AllowHighBandWidthContentOnMobileData));
		}
		catch(Exception e)
		{
			Session.logError( TAG, "Exception loading advanced settings", e );
		}  	    
	}

	@Override
	protected void onPause() {		
		super.onPause();
		try
		{					
			// Closes the soft keyboard when the screen leaves the foreground, and any exception is
			// logged rather than thrown.
			hideKeyboard();
			super.onPause();
		}
		catch(Exception e)
		{
			Session.logError( TAG, "Error Pausing Settings.", e );
		}  	    
	}	
	
	@Override    
	protected void onResume() {			

		// Runs each time the screen returns, so badges and toggles pick up changes made on other
		// screens. The sync icon spins while Session.isActive() holds.
		super.onResume();   

		if (Session.isActive())
			synchronizeButton.startAnimation(rotateAnimation);  		
		loadAdvancedSettings();  		
		hideSynchronizeRow();  		
		updateBadges();
		
	} 

}
