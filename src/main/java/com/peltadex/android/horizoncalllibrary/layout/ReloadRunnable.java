/*
 * Runnable that sends a not-typing status for the activity, passing whether an active conversation
 * id is set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.StringUtils;

class ReloadRunnable implements Runnable {

    final MessagesActivity owner;

    ReloadRunnable(MessagesActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        MessagesActivity.sendTypingStatus(MessagesActivity.instance, false, StringUtils.isNotEmpty(MessagesActivity.activeConversationId));
    }
}
