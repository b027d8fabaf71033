/*
 * Click handler that sets a 600-second message time-to-live and passes the static duration600Label
 * along with it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class Send600SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send600SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(600, MessagesActivity.duration600Label);
    }
}
