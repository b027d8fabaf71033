/*
 * Click handler for a contact row's checkbox that selects or deselects the contact in
 * ContactsCursorAdapter, depending on the box's state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CheckboxClickListener implements android.view.View.OnClickListener {

	CheckboxClickListener(final ContactsCursorAdapter adapter, final ContactViewHolder holder, long contactId, final int position) {

		owner = adapter;
		this.holder = holder;
		this.id = contactId;
		this.position = position;
		
		return;
	}

	public void onClick(View v) {
		// Android toggles a CheckBox before calling its click listener, so isChecked already
		// reports the new state here.
		if (holder.checkBox.isChecked()) {
			owner.selectContact(id, position);
		} else {
			owner.deselectContact(id, position);
		}
	}

	final ContactsCursorAdapter owner;
	final ContactViewHolder holder;
	final long id;
	final int position;

}
