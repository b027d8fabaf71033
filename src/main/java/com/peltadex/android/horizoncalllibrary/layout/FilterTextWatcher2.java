/*
 * Watches the search box and turns user edits into debounced filter runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FilterTextWatcher2 implements TextWatcher {
	final ContactsFragment owner;
	
	FilterTextWatcher2(ContactsFragment o) {
		owner = o;
	}
	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		//dont need this

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	  
	    // The first change after ignoreNextTextChange is set true is swallowed and the flag
	    // cleared, so programmatic setText calls do not filter. Real edits mark userTyped, show
	    // the clear button only for non-empty text, and restart the 333 ms delay.
	    if (!ContactsFragment.ignoreNextTextChange) {
	      ContactsFragment.userTyped  = true;
	      String f = s.toString();
	      if (f.length() == 0) {
	        ContactsFragment.clearSearchButton.setVisibility(View.GONE);
	      } else {
	        ContactsFragment.clearSearchButton.setVisibility(View.VISIBLE);
	      }

	      ContactsFragment.scheduleFilter();
	    } else {
	      ContactsFragment.ignoreNextTextChange = false;
	    }		

	}

}
