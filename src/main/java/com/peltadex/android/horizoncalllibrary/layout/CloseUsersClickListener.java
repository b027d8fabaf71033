/*
 * Click handler that finishes the ConferenceUsersActivity it was built with, closing that screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseUsersClickListener implements android.view.View.OnClickListener {

	CloseUsersClickListener(ConferenceUsersActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
	final ConferenceUsersActivity activity;

}
