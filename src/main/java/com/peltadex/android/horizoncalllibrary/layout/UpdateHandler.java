/*
 * Runs the static refreshConversationTitle on MessagesActivity on the thread of the looper given
 * at construction, so other threads can trigger the refresh by sending any message.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Any message, whatever its content, reloads the open conversation's title and rows; sent when
 * the other side stops typing or has seen the messages, so "typing ..." gives way to the name.
 */
final class UpdateHandler extends Handler {
    UpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        MessagesActivity.refreshConversationTitle();
    }
}
