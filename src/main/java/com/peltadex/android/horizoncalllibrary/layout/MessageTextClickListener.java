/*
 * Click listener that plays a stored voice message unless sending is blocked, building the file
 * path from the inbox or outbox directory plus the message reference.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class MessageTextClickListener implements View.OnClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final String text;
    final boolean loadLocationPdu;
    final int messageType;
    final int messageKind;

    /**
     * The constructor takes messageType before id, unlike the field order.
     */
    MessageTextClickListener(MessageCursorAdapter owner, int messageType, int id, String text, boolean loadLocationPdu, int messageKind) {
        this.owner = owner;
        this.id = id;
        this.text = text;
        this.loadLocationPdu = loadLocationPdu;
        this.messageType = messageType;
        this.messageKind = messageKind;
    }

    @Override
    public void onClick(View v) {
        if (!MessagesActivity.isSendBlocked()) {
            // 0: inbox, 1: outbox
            String path = "";
            // A messageType other than 0 or 1 leaves the path empty, so only the reference itself
            // is passed.
            if (messageType == 0) {
                path = MediaStorage.getInboxDir(MessagesActivity.hasSecureSession);
            }
            else if (messageType == 1) {
                path = MediaStorage.getOutboxDir();
            }

            String messageRef = Session.getMessageReference(id);

            // With no stored reference, the message text is used as the reference.
            if (messageRef == null)
                messageRef = text;

            MessagesActivity.playVoicemail(this.owner.activity, id, messageType, loadLocationPdu, messageKind, path + messageRef);
        }
    }
}
