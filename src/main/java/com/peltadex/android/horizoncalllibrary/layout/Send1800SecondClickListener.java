/*
 * Click handler that sets a 1800-second message time-to-live and passes the static
 * duration1800Label along with the value.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Send1800SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send1800SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(1800, MessagesActivity.duration1800Label);
    }
}
