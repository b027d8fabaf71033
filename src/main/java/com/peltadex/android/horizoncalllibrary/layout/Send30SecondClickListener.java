/*
 * Sends 30 and the 30-second label to setMessageTtl on the held MessagesActivity. The label is
 * read from the static field at click time, not when the listener is built.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that sets the timed-message value to 30 with its label.
 */
class Send30SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send30SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(30, MessagesActivity.timeout30SecondsLabel);
    }
}
