/*
 * Ties the keyboard to the search box's focus. Focus gained shows the keyboard and focus lost
 * hides it, and each notifies MainActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
	final ContactsFragment owner;
	SearchFocusChangeListener(ContactsFragment o) {
		owner = o;
	}
    @Override
    public void onFocusChange(View view, boolean focused) {
        if (focused) {
          ContactsFragment.showKeyboard();
        } else {
          ContactsFragment.hideKeyboard();
        }
      }

}
