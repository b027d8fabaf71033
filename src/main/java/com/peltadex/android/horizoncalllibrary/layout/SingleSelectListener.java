/*
 * Keeps at most one entry selected. Any check change clears every non-null entry, sets this row's
 * entry to the new state, restyles the floating menu for it and redraws the list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

class SingleSelectListener implements CompoundButton.OnCheckedChangeListener {
	final ContactNumberAdapter adapter;
	final int position;

	SingleSelectListener(ContactNumberAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		for (int i = 0; i < adapter.contactNumbers.size(); i++) {
			if (adapter.contactNumbers.get(i) != null) {
				adapter.contactNumbers.get(i).setSelected(false);
			}
		}
		adapter.contactNumbers.get(position).setSelected(isChecked);

		adapter.styleRow(adapter.contactNumbers.get(position));

		adapter.notifyDataSetChanged();
	}
};
