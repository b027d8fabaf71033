/*
 * Click handler that flips the block panel, choosing showBlockPanel(false) or showBlockPanel(true)
 * from blockPanel visibility. While Session.isInitialized() returns true, the click does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ToggleStickerClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleStickerClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (!Session.isInitialized()) {
            if (MessagesActivity.blockPanel.getVisibility() == View.VISIBLE) {
                this.activity.showBlockPanel(false);
            } else {
                this.activity.showBlockPanel(true);
            }
        }
    }
}
