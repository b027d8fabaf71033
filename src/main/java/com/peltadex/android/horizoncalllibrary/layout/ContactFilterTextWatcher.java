package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes every edit of the recipient box to the contact filter so its list follows the text.
 */
class ContactFilterTextWatcher implements TextWatcher {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ContactFilterTextWatcher(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void afterTextChanged(Editable editable) {
        MessagesActivity.contactFilter.setFilterText(editable.toString());
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no op
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        //no op
    }
}
