/*
 * Search icon handler that shows or hides the search bar through toggleSearch.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	SearchButtonClickListener(ContactsFragment o) {
		owner = o;
	}
    @Override
    public void onClick(View view) {
      ContactsFragment.toggleSearch();
    }
}
