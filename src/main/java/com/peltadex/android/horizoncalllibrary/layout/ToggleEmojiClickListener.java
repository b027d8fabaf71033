package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Click handler that shows or hides the media panel based on the visibility of bottomLayout.
 */
class ToggleEmojiClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleEmojiClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (MessagesActivity.bottomLayout.getVisibility() == View.VISIBLE) {
            this.activity.showMediaPanel(false);
        } else {
            this.activity.showMediaPanel(true);
        }
    }
}
