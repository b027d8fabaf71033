package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;

/**
 * Contacts check with both flags false and no extra argument, which marks the session as
 * foreground.
 */
public class SessionAsyncTask extends ContactsCheckerTask {

	public SessionAsyncTask(final Activity activity) {
		super(activity, false,false,null);
	}

	@Override
	public Integer uploadContacts(final String... params) {
		return super.uploadContacts(params);
	}

	@Override
	protected Object doInBackground(final Object[] params) {
		// The params must really be a String[], or the cast throws.
		return uploadContacts((String[])params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Session.setForeground(true);
	}

	
}
