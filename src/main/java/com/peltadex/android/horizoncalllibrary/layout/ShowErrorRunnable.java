/*
 * Posted to the UI thread when a contact's number cannot be parsed, and shows the invalid phone
 * number message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Strings;

class ShowErrorRunnable implements Runnable {
	final ContactListAdapter adapter;
	
	ShowErrorRunnable(ContactListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void run() {
		MainActivity.showMessage(ConferenceAddContactActivity.instance, Strings.invalidPhoneNumberMessage);
	}
}
