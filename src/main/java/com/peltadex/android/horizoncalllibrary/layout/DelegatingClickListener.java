/*
 * Click listener that asks the owning adapter to mark the conversation with the stored id as read.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DelegatingClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final long id;

    DelegatingClickListener(ConversationsAdapter owner, final long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        owner.markRead(id);
    }
}
