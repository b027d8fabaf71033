/*
 * Background task that asks client routing to check credit for a message to the recipient. It
 * returns that status code, which handleResult then acts on. The constructor gives it thread id 0,
 * inactive and zero attempts.
 */
package com.peltadex.android.horizoncalllibrary.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;

public class SmsUploader extends AbstractUploader {
	protected int mode = 0;
	
	public SmsUploader(Activity activity, long localMessageId, String to,
			String messageBody, String sentReference) {
		super(activity, localMessageId, to, messageBody, sentReference, 0, false, 0);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
	
	/**
	 * Starting through executeSafely goes via sendAsync, so the executor choice applies to it too.
	 */
	@SuppressLint("NewApi")
	@Override
	public void executeSafely(Object[] params) {
		this.sendAsync((Void[])params);
	}
	
	@SuppressLint("NewApi")
	public void sendAsync(Void... params) {
		// Run in parallel with other asynchronous tasks on Honeycomb or higher,
		// otherwise use the default execution
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}
			
	protected Integer sendMessage(Void... params) {
		int result;
		try {
			// Returns -2 with no network or on any exception, and -7 whenever
			// Session.isInitialized() is true.
			if (Session.isNetworkConnected() == false) {
				// Not connected
				return -2;
			}
			
			if (Session.isInitialized()) {
				return -7;
			}
			long toNumber = Long.parseLong(Session.userName(recipient));		
			result = ClientRouting.checkCredit(toNumber, messageBody).getCode();
			return result;
		} catch (Exception ex) {
			Session.logError("SMSUploader",
					"Error sending message to " + recipient, ex);
			return -2;
		} finally {
			// uploading is cleared on every exit path.
			uploading = false;
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.sendMessage((Void[])params);
	}
}
