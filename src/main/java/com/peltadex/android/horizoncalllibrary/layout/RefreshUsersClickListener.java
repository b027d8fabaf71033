/*
 * Refresh button handler for the conference users screen that starts a ConferenceUsersTask with
 * progress and result display and calls uploadContacts with an empty array.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RefreshUsersClickListener implements android.view.View.OnClickListener {

    RefreshUsersClickListener(ConferenceUsersActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		(new ConferenceUsersTask(activity, activity, true, true)).uploadContacts(new String[0]);
	}

	final ConferenceUsersActivity activity;

}
