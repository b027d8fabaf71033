/*
 * Main-looper handler that, for any message, stores filterEditText's current text in
 * conversationId2. It then loads that conversation with the Updating_From_Conversation_List
 * source; the message contents are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.UpdateSource;

final class UpdateFromTextHandler extends Handler
{
    UpdateFromTextHandler(Looper mainLooper)
    {
        super(mainLooper);
    }

    public void handleMessage(final Message msg)
    {
        MessagesActivity.conversationId2 = MessagesActivity.filterEditText.getText().toString();
        MessagesActivity.loadConversation(MessagesActivity.conversationId2, UpdateSource.Updating_From_Conversation_List);

    }
}
