/*
 * Click handler that sends the current message through the activity unless
 * MessagesActivity.currentNumber equals "00".
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EncryptionInfoClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    EncryptionInfoClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        // currentNumber must be non-null here, because equals is called on it.
        if (!MessagesActivity.currentNumber.equals("00")) {
            this.activity.sendCurrentMessage();
        }
    }
}
