/*
 * Sends a text message in the background through the session settings service. It uses the stored
 * terminal and billing ids and the recipient's number, and returns the service's status code for
 * handleResult. With no network, or on any exception before or during the call, it returns -2.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

abstract public class MessageUploader extends AbstractUploader {
	
	public MessageUploader(Activity activity, long localMessageId, String to,
			String messageBody, String sentReference, long threadId, boolean active, int attempts) {
		super(activity, localMessageId, to, messageBody, sentReference, threadId, active, attempts);
	}
	
	protected Integer sendMessage(Void... params) {		
		int result;
		try {
			if (Session.isNetworkConnected() == false) {
				// Not connected
				return -2;
			}

			String tid = UserSettingsStore.getString(SettingKey.TerminalID);
			long bid = UserSettingsStore.getLong(SettingKey.BillingID);
			// A recipient whose user name is not numeric throws here, and the task ends with -2.
			long toNumber = Long.parseLong(Session.userName(recipient));
			result = Session.settings.putUserTextMessage(tid, bid, toNumber, messageBody);
			return result;
		} catch (Exception ex) {
			Session.logError("MessageUploader",
					"Error sending message to " + recipient, ex);
			return -2;
		} finally {
			// Cleared on every exit, including the early no-network return.
			uploading = false;
		}
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		return this.sendMessage((Void[])params);
	}	
}
