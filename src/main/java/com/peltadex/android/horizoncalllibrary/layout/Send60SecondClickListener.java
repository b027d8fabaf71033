/*
 * Click handler that sets a 60-second message time-to-live and passes the static duration60Label
 * along with it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Send60SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send60SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(60, MessagesActivity.duration60Label);
    }
}
