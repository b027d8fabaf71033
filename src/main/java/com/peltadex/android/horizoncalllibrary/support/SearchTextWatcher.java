/*
 * Watches the filter field. After each edit it raises the static pendingRequests to the text
 * length when that is longer, then starts a ContactLookupTask with the current text. The
 * before-change and on-change callbacks do nothing.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
	final AbbeyContactFilter filter;

	SearchTextWatcher(AbbeyContactFilter filter) {
		this.filter = filter;
	}

	public void afterTextChanged(Editable s) {
		String searchText = filter.filterEdit.getText().toString();
		// pendingRequests only grows here; shorter text leaves it as it is.
		if (searchText.length() > AbbeyContactFilter.pendingRequests) {
			AbbeyContactFilter.pendingRequests = searchText.length();
		}
		new ContactLookupTask(filter, filter.context).execute(new String[] { searchText });
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
