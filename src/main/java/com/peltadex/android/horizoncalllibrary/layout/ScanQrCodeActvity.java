package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.peltadex.android.horizoncalllibrary.BatteryOptimisation;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueException;
import com.peltadex.android.horizoncalllibrary.cloud.dao.ApplicationPermissions;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Contact;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Conversation;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Initialise;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.chat.ConversationContactSource;
import com.peltadex.android.horizoncalllibrary.chat.PhoneConversationSource;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.util.List;
import java.util.Locale;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 *          Scans the QR code shown by a Web Client in order to
 *          initialise the Web Client and link it to the User of this app
 */
public class ScanQrCodeActvity extends Activity implements ZXingScannerView.ResultHandler
{
        private static final String logTag = ScanQrCodeActvity.class.getName();
        private ZXingScannerView _scannerView;

	/**
	 * Replaces the Web Client session held by MessagesActivity. Both ids are passed as the raw
	 * strings taken from the QR code.
	 */
	public static void createMessageQueue(String appToWebQueueId, String webToAppQueueId)
	{
		MessagesActivity.setWebClientSession(new WebQueueClient(appToWebQueueId, webToAppQueueId));
	}

	/**
	 * Returns true only when both the listener and the heartbeat threads started. Any exception is
	 * logged and reported as false, and the caller then finishes the activity.
	 */
	public static boolean startMessageReceiver()
        {
            boolean result = false;
            try
            {
                // start thread to receive messages from this Web Client
                MessagesActivity.getWebQueueClient().startMessageQueueListener();
                // start the thread to send two-way heartbeat messages
                MessagesActivity.getWebQueueClient().startHeartbeats();
                result = true;
            }
            catch (Exception e)
            {
                MediaStorage.logException(logTag, "Unable to start thread to receive messages from Web Client queue", e);
            }
            return result;
        }
	
	/**
	 * The Initialisation data the Web Client gets from the phone's DB and settings: sent when its QR
	 * code is read, and again whenever the Web Client sends an Initialisation.
	 */
	public static Initialise readInitialisation(Context context, long appToWebQueueId)
	{
		Initialise initialisationData;
		// get data from phone DB for the Web Client app
		ContentResolver cr = context.getContentResolver();
		ConversationContactSource phoneConversationSource = new PhoneConversationSource(cr);
		List<Conversation> conversations = phoneConversationSource.getConversations();
		List<Contact> contacts = phoneConversationSource.getContacts();
		initialisationData = new Initialise();
		initialisationData.setBrand(Session.brandName);
		float longitude = UserSettingsStore.getFloat(SettingKey.GPSLongitude);
		float lattitude = UserSettingsStore.getFloat(SettingKey.GPSLatitude);
		long userExt = UserSettingsStore.getLong(SettingKey.UserExt);
		initialisationData.setUserExt(userExt);
		// This is the app-to-web queue id, or -1 when the QR text was not parsed.
		initialisationData.setId(appToWebQueueId);
		initialisationData.setLattitude(lattitude);
		initialisationData.setLongitude(longitude);
		initialisationData.setPermissions(ApplicationPermissions.None);
		initialisationData.setSegmentTypes(0L);
		initialisationData.setTerminalId(UserSettingsStore.getString(SettingKey.TerminalID));
		initialisationData.setWebMessageType(WebMessageType.Initialisation);
		initialisationData.setCertKey(context.getString(StringResourceIds.Preference_GCM_Identifier));
		initialisationData.setLanguage(Locale.getDefault().toString());
		initialisationData.setProtocolVersion(String.valueOf(33754625));
		initialisationData.setAppVersion(Session.appVersion);
		initialisationData.setGeName(Session.brandName);
		initialisationData.setPushToken(UserSettingsStore.getString(SettingKey.PushNotificationToken));
		initialisationData.setConversations(conversations);
		initialisationData.setContacts(contacts);
		return initialisationData;
	}
	
	@Override
	public void handleResult(Result rawResult)
	{
            String[] appAndWebQueueIdsArray = null;
            if (rawResult != null)
            {

                if (rawResult.getBarcodeFormat() == BarcodeFormat.QR_CODE)
                {
                    // get QR Code queue Ids
                    String queueIdsString = rawResult.getText();
                    String appToWebQueueIdString = null;
                    String webToAppQueueIdString = null;

                    // -1 is kept when the text does not split into exactly two parts or a part is
                    // not a valid long. Processing then continues with -1.
                    long appToWebQueueId = -1;
                    long webToAppQueueId = -1;
                    try
                    {
                        // Each part is trimmed before parsing, so "12 _ 34" still parses as 12 and
                        // 34.
                        appAndWebQueueIdsArray = queueIdsString.split("_");
                        if(appAndWebQueueIdsArray.length == 2)
                        {
                            appToWebQueueIdString = appAndWebQueueIdsArray[0].trim();
                            webToAppQueueIdString = appAndWebQueueIdsArray[1].trim();
                            appToWebQueueId = Long.parseLong(appToWebQueueIdString);
                            webToAppQueueId = Long.parseLong(webToAppQueueIdString);
                            Session.logError(logTag, "appToWebQueueId = " + appToWebQueueId);
                            Session.logError(logTag, "webToAppQueueId = " + webToAppQueueId);
                        }
                    }
                    catch (NumberFormatException e)
                    {
                        Session.logError(logTag, "NumberFormatException converting QR Code Queue Id to long: " + e.getMessage());
                    }

                    // send Initialisation data to Web Client queue
                    // this also starts the thread to receive messages from this user's Web Client

                    // stop QR Code scanning
                    if(_scannerView != null)
                    {
                        // The camera is stopped before the slower database reads and queue work
                        // below start.
                        _scannerView.stopCamera();
                    }
                    
                    // get data for Initialisation message from phone DB
                    Initialise initialisationData = null;
                    // A failure while reading phone data is only logged. initialisationData then
                    // stays null and the steps below still run.
                    try
                    {
                        initialisationData = readInitialisation(this, appToWebQueueId);

                    }
                    catch (Exception e)
                    {
                        Session.logError(logTag, "Error getting Web Client Initialisation data from phone's DB: " + e.getMessage());
                    }
                    
                    String initialisationJsonString = null;
                    try
                    {
                        // convert Initialisation data object to JSON
                        initialisationJsonString = new JsonConverter().toJson(initialisationData);
                    }
                    catch (Exception e)
                    {
                        // A JSON conversion failure closes the activity without vibrating.
                        MediaStorage.logException(logTag, "Unable to convert initialisation data to JSON", e);
                        finish();
                        return;
                    }
                    
					// The queue must exist before the send below, because sending goes through
					// MessagesActivity.getWebQueueClient().
					try {
						// create message queue (but don't send the message yet)
						createMessageQueue(appAndWebQueueIdsArray[0], appAndWebQueueIdsArray[1]);
					} catch (Exception e) {
						MediaStorage.logException(logTag, "Unable to create message queue", e);
						finish();
						return;
					}
                    
					// The initialisation message is skipped when there is no session or no JSON.
					// The receiver is still started in that case.
					try {
						// send initialisation message, then start thread to receive messages from Web Client
						if (MessagesActivity.getWebQueueClient() != null
								&& initialisationJsonString != null) {
							// send initialisation message
							MessagesActivity.getWebQueueClient().sendMessage("Initialisation", initialisationJsonString);
						}
						
						// start thread to listen for messages from Web Client
						if (!startMessageReceiver()) {
							finish();
							return;
						}

						// refresh settings
						Intent refreshIntent = new Intent(
								"com.horizon-app.refreshSettings");
						// The broadcast is sent only after the send and the listener start both
						// succeed.
						sendBroadcast(refreshIntent);
					} catch (WebQueueException e) {
						MediaStorage.logException(logTag, "Unable to send initialisation data to Web Client message queue", e);
						finish();
						return;
					}

                }
            }
		
	    // vibrate phone when QR Code scanned
	    try
	    {
	    	// This runs for every result, including a null or non-QR one, which just vibrates and
	    	// closes the activity.
	    	Vibrator v =  (Vibrator) Session.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	    	v.vibrate(500);
	    }
	    catch (Exception e)
	    {
	    	MediaStorage.logException(logTag, "Exception vibrating phone", e);
	    }
	    
	    finish();
	}
	
	@Override
	public void onCreate(Bundle state)
	{
		super.onCreate(state);

		// The battery dialog is informational only. Scanning starts whether or not the user acts
		// on it.
		if(!BatteryOptimisation.isBatteryOptimisationIgnored(this))
		{
			SimpleDialog dialog = new SimpleDialog(this, getString(StringResourceIds.Title_Battery_Settings_Dialog), getString(StringResourceIds.Text_Battery_Settings_Dialog));
			dialog.show();
		}
		// The scanner view is created here but only starts the camera in onResume, after this
		// activity is registered as its result handler.
		_scannerView = new ZXingScannerView(this);
		setContentView(_scannerView); // set the scanner view as the content view
	}
	
	@Override
	public void onPause() {
	    super.onPause();
            // onPause always stops the camera; onResume restarts it.
            _scannerView.stopCamera(); // stop camera on pause
	}
	 
	@Override
	public void onResume() {
	    super.onResume();
	    _scannerView.setResultHandler(this); // register as QR Code scanning handler
	    _scannerView.startCamera(); // start the camera
	}
}
