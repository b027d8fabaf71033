/*
 * Handles a long press on a contact row by showing a delete-contact dialog for the captured id,
 * with an empty title and the shared message. Returning true consumes the press, so no click
 * follows.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.DeleteContactDialog;

class ContactLongClickListener2 implements View.OnLongClickListener {

	final ContactsListAdapter adapter;
	final String contactId;


	ContactLongClickListener2(final ContactsListAdapter a,final String cId) {
		adapter = a;
		contactId = cId;
	}

	public boolean onLongClick(final View v) {
		final DeleteContactDialog dialog = new DeleteContactDialog(MainActivity.getInstance(), "",  Strings.deleteContactMessage, contactId);
		dialog.show();
		return true;
	}
	
	

	
	
}
