/*
 * Click handler for a whole contact row that flips the row's checkbox and selects or deselects the
 * contact to match.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RowCheckClickListener implements android.view.View.OnClickListener {

	RowCheckClickListener(final ContactsCursorAdapter adapter, final ContactViewHolder holder,  long contactId, final int position) {
		this.owner = adapter;
		this.holder = holder;
		this.id = contactId;
		this.position = position;
	}

	public void onClick(View v) {
		// A row click does not toggle the box by itself, so the box is flipped here before the
		// selection is updated.
		if (holder.checkBox.isChecked()) {
			holder.checkBox.setChecked(false);
			owner.deselectContact(id, position);
		} else {
			holder.checkBox.setChecked(true);
			owner.selectContact(id, position);
		}

	}

	final ContactsCursorAdapter owner;
	final ContactViewHolder holder;
	final int position;
	final long id;

}
