/*
 * Handles the dial-pad key for digit one: it plays that key's tone, then appends '1' to the call
 * screen's input.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPadKeyListener implements View.OnClickListener {
	final CallActivity callActivity;

	DialPadKeyListener(CallActivity callActivity) {
		this.callActivity = callActivity;
	}

	@Override
	public void onClick(View view) {
		// Play the tone for the pressed key
		callActivity.playTone(callActivity.digitOneTone);
		callActivity.appendDigit('1');
	}
};
