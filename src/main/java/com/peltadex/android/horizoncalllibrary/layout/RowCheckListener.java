/*
 * After each change at most one item is selected: every flag is cleared, then this row's flag
 * takes the new checked state, so unchecking leaves nothing selected. The floating menu is then
 * updated for this row and the list redrawn.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

class RowCheckListener implements CompoundButton.OnCheckedChangeListener {
	final int position;
	final ContactNumberAdapter2 adapter;

	RowCheckListener(final ContactNumberAdapter2 a, final int pos) {
		adapter = a;
		position = pos;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		for (int i = 0; i < adapter.items.size(); i++)
			adapter.items.get(i).setSelected(false);
		adapter.items.get(position).setSelected(isChecked);

		// update button state and call / message button displays
		adapter.updateButtons(adapter.items.get(position));
		adapter.notifyDataSetChanged();
	}
}
