/*
 * Confirm button handler that starts AddUserTask with a progress indicator when at least one
 * number is selected, and otherwise shows an alert built from the activity's static texts.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ConfirmClickListener implements android.view.View.OnClickListener {

    ConfirmClickListener(ConferenceAddUserActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		// selectedNumbers is the shared static selection filled by ContactsCursorAdapter and
		// PhoneNumberClickListener.
		if (ConferenceAddUserActivity.selectedNumbers.size() > 0) {
			(new AddUserTask(activity, ConferenceAddUserActivity.instance, true)).executeSafely();
		} else {
			MainActivity.showAlert(ConferenceAddUserActivity.instance,
			        ConferenceAddUserActivity.errorText,
			        ConferenceAddUserActivity.selectNumberText);
		}
	}

	final ConferenceAddUserActivity activity;

}
