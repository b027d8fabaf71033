/*
 * Click handler that toggles the GIF panel, using attachmentMenuLayout visibility as its state.
 * Visible calls showGifPanel(false), and any other state calls showGifPanel(true).
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleSearchClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleSearchClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (MessagesActivity.attachmentMenuLayout.getVisibility() == View.VISIBLE) {
            this.activity.showGifPanel(false);
        } else {
            this.activity.showGifPanel(true);
        }
    }
}
