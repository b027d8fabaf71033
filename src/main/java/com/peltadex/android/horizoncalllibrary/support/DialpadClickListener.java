/*
 * A click handler bound to one phone number. It sets the dialpad's static keyboard-hide flag and
 * then asks the RecentsAdapter to dial that number from the dialpad.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.DialpadFragment;

class DialpadClickListener implements View.OnClickListener {
	final RecentsAdapter owner;
	final String phoneNumber;

	DialpadClickListener(RecentsAdapter owner, String phoneNumber) {
		this.owner = owner;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onClick(View v) {
		// The flag is set first, so it is already true while dialFromDialpad runs.
		DialpadFragment.keyboardHidePending = true;
		owner.dialFromDialpad(phoneNumber);
	}
}
