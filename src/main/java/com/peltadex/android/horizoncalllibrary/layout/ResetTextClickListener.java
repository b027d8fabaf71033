/*
 * Click handler that clears the message time-to-live by calling setMessageTtl with 0 seconds and
 * an empty label.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResetTextClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ResetTextClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(0, "");
    }
}
