package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Any message, whatever its content, reloads the open conversation's messages.
 */
final class UpdateHandler extends Handler {
    UpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        MessagesActivity.refreshMessages();
    }
}
