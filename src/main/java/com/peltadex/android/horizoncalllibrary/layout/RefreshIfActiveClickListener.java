/*
 * Click listener that deletes the chat with the stored id. It calls the fragment's refreshAll only
 * when the delete call returns true.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class RefreshIfActiveClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final long id;

    RefreshIfActiveClickListener(ConversationsAdapter owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        boolean hidden = Session.deleteChatFromDb(id);
        if (hidden) {
            MessageConversationsFragment.refreshAll();
        }
    }
}
