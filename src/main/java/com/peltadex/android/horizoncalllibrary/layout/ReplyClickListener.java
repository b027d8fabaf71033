/*
 * Click handler that loads the default stickers and then, while Session is not initialized, either
 * closes the block and sticker panels or opens the sticker panel, and calls hideBadge(20).
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ReplyClickListener implements View.OnClickListener {

    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ReplyClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        // This runs before the initialization check, so stickers load even when the panel toggle
        // is skipped.
        this.activity.loadDefaultStickers();

        if (!Session.isInitialized()) {
            // Either bodyRow or bottomLayout being visible counts as open, and closes both panels.
            if (MessagesActivity.bodyRow.getVisibility() == View.VISIBLE || MessagesActivity.bottomLayout.getVisibility() == View.VISIBLE) {
                this.activity.showBlockPanel(false);
                this.activity.toggleStickerPanel(false);
            } else {
                this.activity.toggleStickerPanel(true);
            }
            this.activity.hideBadge(20);
        }
    }
}
