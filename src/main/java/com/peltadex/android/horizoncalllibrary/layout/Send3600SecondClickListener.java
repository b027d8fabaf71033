package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that sets the timed-message value to 3600 and passes duration3600Label as the label.
 */
class Send3600SecondClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    Send3600SecondClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        this.activity.setMessageTtl(3600, MessagesActivity.duration3600Label);
    }
}
