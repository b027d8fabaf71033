package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringUtils;

/**
 * Closes the message type menu as soon as the box holds text, since the send button then takes
 * the place of the type selector.
 */
class MessageInputTextWatcher implements TextWatcher {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    MessageInputTextWatcher(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void afterTextChanged(Editable editable) {
        if (StringUtils.isNotEmpty(editable.toString())) {
            MessagesActivity.messageTypeMenuLayout.setVisibility(View.GONE);
        }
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
