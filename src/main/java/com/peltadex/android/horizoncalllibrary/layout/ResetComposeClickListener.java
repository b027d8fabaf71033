/*
 * Resets the compose area: shows the add-contact view, updates the input state, leaves SMS mode,
 * clears the message TTL, and hides the emoji and attachment menus. It then picks send-button
 * backgrounds according to the session type and the input text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class ResetComposeClickListener implements View.OnClickListener
{
    ResetComposeClickListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        activity.showAddContact();

        MessagesActivity.updateInputState();
        activity.showSmsMode(false);
        activity.setMessageTtl(0, "");
        MessagesActivity.emojiPanel.setVisibility(View.GONE);
        MessagesActivity.attachmentMenuLayout.setVisibility(View.GONE);

        // A secure session gets the secure backgrounds and returns early, leaving the visibility
        // of both layouts unchanged.
        if (MessagesActivity.hasSecureSession)
        {
            MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button_secure);
            MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_secure);
            return;
        }

        // Empty input hides the send button and shows only the send menu. With text present, only
        // the SMS backgrounds are applied and visibility stays as it was.
        if (MessagesActivity.messageInput.getText().toString().length() <= 0)
        {
            MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button_sms);
            MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_sms);

            MessagesActivity.sendButtonLayout.setVisibility(View.GONE);
            MessagesActivity.sendMenuLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            MessagesActivity.sendButtonLayout.setBackgroundResource(DrawableIds.send_button_sms);
            MessagesActivity.sendMenuLayout.setBackgroundResource(DrawableIds.send_button_menu_sms);
        }
    }
}
