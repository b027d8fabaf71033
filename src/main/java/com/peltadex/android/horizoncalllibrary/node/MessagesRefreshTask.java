/*
 * Runnable that SecureChatRequest posts to the UI thread after a key server error, so that
 * MessagesActivity reloads its message list.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

class MessagesRefreshTask implements Runnable {

    final SecureChatRequest request;

    MessagesRefreshTask(SecureChatRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        MessagesActivity.refreshMessages();
    }
}
