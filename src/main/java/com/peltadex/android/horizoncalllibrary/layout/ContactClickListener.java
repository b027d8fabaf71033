/*
 * On a tap on a contact row, shows that contact's phone numbers through the adapter, anchored in
 * the contact picker activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactClickListener implements View.OnClickListener {
	
	final ContactListAdapter adapter;
	final String contactName;
	
	ContactClickListener(ContactListAdapter adapter, String contactName) {
		this.adapter = adapter;
		this.contactName = contactName;
	}
	
	@Override
	public void onClick(View v) {
		adapter.showPhoneNumbers(ConferenceAddContactActivity.instance, contactName);
	}
}
