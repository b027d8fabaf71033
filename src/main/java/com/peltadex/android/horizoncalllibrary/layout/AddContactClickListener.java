/*
 * Wires the contacts screen's "add contact" button to the system contact editor. The intent is an
 * ACTION_INSERT on the Contacts content URI, started from the owning fragment. Any failure to
 * start it, such as no app handling the intent, is logged instead of crashing the click.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class AddContactClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	AddContactClickListener(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void onClick(View view) {
		try {
			Intent contactAddIntent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
			owner.startActivity(contactAddIntent);
		} catch (Exception e) {
			MediaStorage.logException(ContactsFragment.TAG, "Exception opening native contact screen.", e);
		}
	}

}
