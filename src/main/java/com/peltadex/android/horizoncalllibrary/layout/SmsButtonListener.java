/*
 * Handles the SMS button on the contact screen. It starts an SMS action for the contact's primary
 * number and closes the screen, or shows a toast when the number is empty or is an email address.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.support.ActionType;

class SmsButtonListener implements View.OnClickListener {
	final ViewContactActivity contactActivity;
	final ViewContactActivity activity;

	SmsButtonListener(ViewContactActivity contactActivity,
			ViewContactActivity activity) {
		this.contactActivity = contactActivity;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String number = contactActivity.getPrimaryNumber();

		if (StringUtils.isEmpty(number) || ViewContactActivity.isValidEmail(number)) {
			MainActivity.showToast(activity, StringResourceIds.Text_Please_Select_A_Number);
		} else {
			MainActivity.startAction(number, ActionType.SMS, null, null);
			// The screen is finished only after an action starts; after the toast it stays open.
			contactActivity.finish();
		}
	}
}
