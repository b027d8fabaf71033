/*
 * Handler that calls MessagesActivity.refreshMessages for every message, whatever its content, on
 * the thread whose looper it was created with.
 */
package com.peltadex.android.horizoncalllibrary;

import android.os.Handler;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

final class MessagesRefreshHandler extends Handler {
    MessagesRefreshHandler() {
    }

    @Override
    public void handleMessage(Message message) {
        MessagesActivity.refreshMessages();
    }
}
