/*
 * Opens the adapter's confirm dialog for a row's number on long press; returning true consumes the
 * event, so no normal click follows.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RowLongClickListener implements View.OnLongClickListener {
	final ContactNumberAdapter adapter;
	final int position;

	RowLongClickListener(ContactNumberAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public boolean onLongClick(View v) {
		String selectedNumber = adapter.contactNumbers.get(position)
				.getNumber();

		adapter.showRowMenu(selectedNumber);
		return true;
	}
}
