/*
 * Receives the Google Play licensing result for MainActivity. Allow sets the success flag and then
 * reloads the stored policy values into Session. Deny reloads them first, then treats code 291 as
 * success and any other code as denial, but only while the activity is not finishing. An
 * application error only shows the error dialog. All shared state is static:
 * MainActivity.licenceSalt, Session fields and the UserSettingsStore flag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.SharedPreferences;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.PreferenceObfuscator;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.security.SecureRandom;
import java.util.Calendar;

/**
 * Handles the result of the Google Play licence check.
 */
class LicenseCheckCallback implements LicenseCheckerCallback {
    final MainActivity activity;

    LicenseCheckCallback(MainActivity activity) {
        this.activity = activity; 
    }

	/**
	 * Loads the stored licence response and validity timestamp into the session.
	 */
	public void loadLicensePolicy() {
		// The salt is made once from 20 random bytes and kept in MainActivity.licenceSalt. Later
		// calls in the same process reuse it.
		if (MainActivity.licenceSalt == null) {
			SecureRandom r = new SecureRandom();
			MainActivity.licenceSalt = new byte[20];
			r.nextBytes(MainActivity.licenceSalt);
		}
		String deviceId = Session.callerId;
		// The key used to read stored values is built from the salt, the package name and
		// Session.callerId.
		AESObfuscator checker = new AESObfuscator(
				MainActivity.licenceSalt, activity.getPackageName(), deviceId);
		// Opens the preference file named for the licensing library's ServerManagedPolicy, in
		// private mode (0).
		SharedPreferences prefs = activity.getSharedPreferences(
				"com.android.vending.licensing.ServerManagedPolicy", 0);
		PreferenceObfuscator policy = new PreferenceObfuscator(prefs, checker);
		// Missing values fall back to 291 and 0. A stored value that does not read back as a
		// number makes parseInt or parseLong throw NumberFormatException.
		int retryCount = Integer.parseInt(policy.getString("lastResponse", Integer.toString(291)));
		long timestamp = Long.parseLong(policy.getString("validityTimestamp", "0"));
		Calendar cal = Calendar.getInstance();
		// A missing validityTimestamp gives 0, which is the epoch start, before it is formatted.
		cal.setTimeInMillis(timestamp);
		String utcDate = CallUtils.formatUtcTimestamp(cal);
		//set in session.
		Session.retryCount = retryCount;
		// The formatted validity date goes into Session.pushToken and is also written to the error
		// log.
		Session.pushToken = utcDate;
		Session.logError(MainActivity.logTag, "Timestamp: "+utcDate);
	}
	
    @Override
    public void allow(int policyReason) {
    	UserSettingsStore.setBoolean(SettingKey.LicenceCheckSuccessful, true);
    	loadLicensePolicy();
    }

    @Override
    public void dontAllow(int errorCode) {
    	loadLicensePolicy();
		if(!activity.isFinishing()){
    		// Code 291 is recorded as a successful check. Any other code marks the licence denied
    		// and shows the denied dialog.
    		if(errorCode==291){
    			UserSettingsStore.setBoolean(SettingKey.LicenceCheckSuccessful, true);
    		}else{
    			MainActivity.onLicenceDenied();
    			MainActivity.showLicenceDeniedDialog(MainActivity.licenceDialogId);
    		}
    	}
    }

    /**
     * The licence check could not be performed.
     */
    @Override
    public void applicationError(int arg0) {
    	// No policy reload or settings change happens here, and the error code is ignored.
    	MainActivity.showLicenceErrorDialog(MainActivity.licenceDialogId);
    }
}
