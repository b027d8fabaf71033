/*
 * Button handler that asks MainActivity to show the conversations view. The button starts hidden.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowConversationsClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	ShowConversationsClickListener(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void onClick(View v) {
		MainActivity.showConversations();
	}

}
