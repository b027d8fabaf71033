/*
 * Long-press listener that asks the owning adapter to refresh its conversations.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ActionLongClickListener implements View.OnLongClickListener {
    final ConversationsAdapter owner;

    ActionLongClickListener(ConversationsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.refreshConversations();
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
