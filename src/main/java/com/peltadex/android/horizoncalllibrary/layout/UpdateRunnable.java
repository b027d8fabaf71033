/*
 * Runnable that reloads the current conversation, marking the update as coming from within that
 * conversation.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.UpdateSource;

class UpdateRunnable implements Runnable {
    final MessagesActivity owner;

    UpdateRunnable(MessagesActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        MessagesActivity.loadConversation(MessagesActivity.conversationId2, UpdateSource.Updating_From_Within_Conversation);
    }
}
