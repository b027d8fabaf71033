/*
 * Click handler that returns the composer to its default state. It resets the composer and
 * attachments, re-enables composing, clears the message TTL, and restores the visibility and
 * backgrounds of the panels and send controls.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class ResetInputClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ResetInputClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onClick(View v) {
        MessagesActivity.resetComposer();

        MessagesActivity.resetAttachments();
        MessagesActivity.setComposeEnabled(true);

        // A TTL of 0 with an empty label, the same call ResetTextClickListener makes.
        this.activity.setMessageTtl(0, "");

        MessagesActivity.sendButton.setVisibility(View.GONE);
        MessagesActivity.attachImageButton.setVisibility(View.VISIBLE);
        MessagesActivity.emojiPanel.setVisibility(View.GONE);
        MessagesActivity.attachmentMenuLayout.setVisibility(View.GONE);
        // With a secure session, the secure backgrounds are set and the visibility of the send
        // button layout and send menu is left as it was.
        if (MessagesActivity.hasSecureSession) {
            MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button_secure);
            MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_secure);
        } else {
            // Both branches set the same plain backgrounds. Only an empty input also swaps the
            // send button for the send menu, which matches what MessageTextWatcher shows for empty
            // text.
            if (MessagesActivity.messageInput.getText().toString().length() > 0) {
                MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button);
                MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu);
            } else {
                MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button);
                MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu);
                MessagesActivity.sendButtonLayout.setVisibility(View.GONE);
                MessagesActivity.sendMenuLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
