package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Runs the message filter after every edit of the filter box; filterMessages waits for a pause
 * in typing itself.
 */
class MessageFilterTextWatcher implements TextWatcher {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    MessageFilterTextWatcher(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void afterTextChanged(Editable editable) {
        MessagesActivity.filterMessages();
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
