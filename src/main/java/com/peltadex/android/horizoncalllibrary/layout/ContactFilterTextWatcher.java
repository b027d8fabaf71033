/*
 * Every edit to the recipient box ends in a call to MessagesActivity's static updateInputState,
 * made once the new text is in place; the two earlier TextWatcher callbacks do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the send controls in step with the recipient box while a recipient is typed.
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
        MessagesActivity.updateInputState();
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
