/*
 * Runs ConferenceAddUserActivity.joinSelectedUsers in the background through ActivityTask and
 * returns null, so no result is passed on when it finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ActivityTask;

public class AddUserTask extends ActivityTask {

    public AddUserTask(ConferenceAddUserActivity owner, Activity activity, boolean showProgress) {
		super(activity, showProgress);
		this.activity = owner;
	}

	protected Object doInBackground(Object params[]) {
		activity.joinSelectedUsers();
		return null;
	}

	final ConferenceAddUserActivity activity;

}
