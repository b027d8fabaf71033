/*
 * Click handler that toggles the sticker panel, using emojiPanel visibility as its state. Visible
 * calls showStickerPanel(false); invisible or gone calls showStickerPanel(true).
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleAttachmentClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleAttachmentClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        if (MessagesActivity.emojiPanel.getVisibility() == View.VISIBLE) {
            this.activity.showStickerPanel(false);
        } else {
            this.activity.showStickerPanel(true);
        }
    }
}
