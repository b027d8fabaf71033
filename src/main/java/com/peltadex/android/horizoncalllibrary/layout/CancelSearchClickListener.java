/*
 * Closes the search bar: it empties the filter text, then flips search visibility back to the
 * title bar.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CancelSearchClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	CancelSearchClickListener(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void onClick(View view) {
		ContactsFragment.filterEditText.setText("");
		// The search bar is visible whenever this button can be pressed, so toggleSearch takes its
		// hide branch.
		ContactsFragment.toggleSearch();
	}

}
