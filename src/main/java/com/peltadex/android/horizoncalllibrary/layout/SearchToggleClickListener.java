/*
 * Search toggle handler that flips the fragment between its title bar and search bar.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SearchToggleClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	SearchToggleClickListener(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void onClick(View view) {
		ContactsFragment.toggleSearch();
	}

}
