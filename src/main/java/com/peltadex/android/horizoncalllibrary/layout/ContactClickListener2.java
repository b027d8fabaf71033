/*
 * Handles a tap on a contact row by asking the adapter to open the contact view with the id and
 * name captured at bind time.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactClickListener2 implements View.OnClickListener {

	final ContactsListAdapter adapter;
	final String contactId;
	final String displayName;

	ContactClickListener2(final ContactsListAdapter a, String cId, String name) {
		adapter = a;
		contactId = cId;
		displayName = name;
	}

	public void onClick(final View v) {
		adapter.startContactActivity(contactId, displayName);
	}
	
	

	
	
}
