/*
 * Click handler that finishes the ConferenceAddUserActivity it was built with, closing that
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CloseClickListener implements android.view.View.OnClickListener {

	CloseClickListener(ConferenceAddUserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
	
	final ConferenceAddUserActivity activity;

}
