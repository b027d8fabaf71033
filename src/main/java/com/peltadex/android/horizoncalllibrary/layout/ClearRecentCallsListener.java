/*
 * Dialog button handler that, on confirm, deletes the rows of the Recent_Calls table and reloads
 * the current conversation. The negative button does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

import com.peltadex.android.horizoncalllibrary.UpdateSource;
import com.peltadex.android.horizoncalllibrary.chat.ChatDatabaseHelper;

class ClearRecentCallsListener implements DialogInterface.OnClickListener {
    final MessagesActivity owner;

    ClearRecentCallsListener(MessagesActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The helper is fetched again and stored in the shared static field before the
                // delete.
                MessagesActivity.dbHelper = ChatDatabaseHelper.getInstance();
                // The null where-clause deletes all rows.
                MessagesActivity.dbHelper.getWritableDatabase().delete("Recent_Calls", null, null);
                MessagesActivity.loadConversation(MessagesActivity.conversationId2, UpdateSource.Updating_From_Conversation_List);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
