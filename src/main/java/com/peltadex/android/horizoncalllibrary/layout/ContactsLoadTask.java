/*
 * ContactsUploadTask bound to a ConferenceAddUserActivity; it passes the activity and both flags
 * up with null as the last argument and adds no behavior of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ContactsUploadTask;

class ContactsLoadTask extends ContactsUploadTask {

    public ContactsLoadTask(ConferenceAddUserActivity owner, Activity activity, boolean showProgress, boolean showResult) {
		super(activity, showProgress, showResult, null);
		addUserActivity = owner;
	}

	final ConferenceAddUserActivity addUserActivity;

}
