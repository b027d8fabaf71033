/*
 * A long press opens a DeleteContactDialog with an empty title and the stored contact string.
 * Returning true consumes the press, so no normal click follows it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.DeleteContactDialog;

class ContactLongClickListener implements View.OnLongClickListener {
	
	final ContactListAdapter adapter;
	final String contactName;
	
	ContactLongClickListener(ContactListAdapter adapter, String contactName) {
		this.adapter = adapter;
		this.contactName = contactName;
	}

	@Override
	public boolean onLongClick(View v) {
		new DeleteContactDialog(MainActivity.getInstance(), "", Strings.deleteContactMessage, contactName).show();
		return true;
	}
}
