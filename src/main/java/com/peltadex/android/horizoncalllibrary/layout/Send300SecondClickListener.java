/*
 * Click handler that sets a 300-second message time-to-live and passes the static duration300Label
 * along with it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Send300SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send300SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(300, MessagesActivity.duration300Label);
    }
}
