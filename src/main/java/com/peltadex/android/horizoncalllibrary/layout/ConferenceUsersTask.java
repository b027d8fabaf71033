/*
 * ContactsUploadTask bound to a ConferenceUsersActivity; it passes the activity and both flags up
 * with null as the last argument and adds no behavior of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ContactsUploadTask;

class ConferenceUsersTask extends ContactsUploadTask {

    public ConferenceUsersTask(ConferenceUsersActivity owner, Activity activity, boolean showProgress, boolean showResult) {
		super(activity, showProgress, showResult, null);
		this.usersActivity = owner;
	}

	final ConferenceUsersActivity usersActivity;

}
