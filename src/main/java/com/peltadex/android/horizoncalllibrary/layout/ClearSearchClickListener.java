/*
 * Empties the search box. The text watcher then hides this button and schedules a filter on empty
 * text, which matches everything.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	ClearSearchClickListener(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void onClick(View view) {
		ContactsFragment.filterEditText.setText("");
	}

}
