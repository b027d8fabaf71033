/*
 * Dialog button handler for a message's copy-or-delete prompt: the neutral button copies the text,
 * and the positive button deletes the message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.peltadex.android.horizoncalllibrary.Session;

class CopyOrDeleteListener implements DialogInterface.OnClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final boolean type;
    final String text;

    CopyOrDeleteListener(MessageCursorAdapter owner, int id, boolean type, String text) {
        this.owner = owner;
        this.id = id;
        this.type = type;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // -3 and -1 are DialogInterface.BUTTON_NEUTRAL and BUTTON_POSITIVE; any other button, such
        // as negative (-2), does nothing.
        switch (which) {
            case -3: {
                ((ClipboardManager) Session.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.text);
                break;
            }
            case -1: {
                boolean update = Session.deleteMessageById((long) this.id);
                // Only a successful delete touches state: when type is true the conversation's new
                // voicemail count is updated with -1, then the view is refreshed.
                if (update) {
                    if (this.type) {
                        Session.updateChatNewVoicemails(MessagesActivity.conversationId, -1);
                    }
                    MessagesActivity.refreshConversationView();
                }
                break;
            }

        }
    }
}
