/*
 * Long-click handler with the same toggle: a visible emojiPanel calls showStickerPanel(false), and
 * any other state calls showStickerPanel(true).
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleEmojiPanelLongClickListener implements View.OnLongClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ToggleEmojiPanelLongClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onLongClick(View view) {
        if (MessagesActivity.emojiPanel.getVisibility() == View.VISIBLE) {
            this.activity.showStickerPanel(false);
        } else {
            this.activity.showStickerPanel(true);
        }
        // Returning false leaves the long press unconsumed, so the view's normal click can still
        // fire on release.
        return false;
    }
}
