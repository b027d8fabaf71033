/*
 * Click listener for one contact row. It keeps the contact id and list position captured at bind
 * time and hands both to the adapter's chooseNumber.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactRowClickListener3 implements View.OnClickListener {
	final ContactsCursorAdapter2 adapter;
	final long contactId;
	final int position;

	ContactRowClickListener3(ContactsCursorAdapter2 paramContactsCursorAdapter2, long paramLong, int paramInt) {
		this.adapter = paramContactsCursorAdapter2;
		this.contactId = paramLong;
		this.position = paramInt;
	}

	public void onClick(View view) {
		this.adapter.chooseNumber(this.contactId, this.position);
	}
}
