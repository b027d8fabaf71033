/*
 * Focus listener that clears the compose extras while the view holds focus and restores only the
 * sticker button when focus leaves.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class InputFocusChangeListener implements View.OnFocusChangeListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    InputFocusChangeListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus hides the keyboard and closes the sticker panel, sticker button,
        // attachment menu and emoji panel.
        if (hasFocus) {
            MessagesActivity.hideKeyboard();
            this.activity.toggleStickerPanel(false);
            MessagesActivity.stickerButton.setVisibility(View.GONE);
            MessagesActivity.attachmentMenuLayout.setVisibility(View.GONE);
            MessagesActivity.emojiPanel.setVisibility(View.GONE);
        } else {
            // Losing focus brings back only the sticker button; the attachment menu and emoji
            // panel stay hidden until something else shows them.
            MessagesActivity.stickerButton.setVisibility(View.VISIBLE);
        }
    }
}
