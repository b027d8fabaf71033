/*
 * Click handler that starts a ContactsLoadTask with progress and result display, using the static
 * ConferenceAddUserActivity.instance as the task's activity, and uploads an empty array.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StartAsyncClickListener implements android.view.View.OnClickListener {

    StartAsyncClickListener(ConferenceAddUserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		(new ContactsLoadTask(activity, ConferenceAddUserActivity.instance, true, true))
		        .uploadContacts(new String[0]);
	}

	final ConferenceAddUserActivity activity;

}
