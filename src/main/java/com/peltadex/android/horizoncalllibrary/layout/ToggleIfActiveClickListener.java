/*
 * Click listener that checks whether the contact with the stored id is active. It calls the
 * fragment's refreshAll only when it is; otherwise nothing changes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class ToggleIfActiveClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final long id;

    ToggleIfActiveClickListener(ConversationsAdapter owner, long id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onClick(View v) {
        boolean contactActive = Session.isContactActive(id);
        if (contactActive) {
            MessageConversationsFragment.refreshAll();
        }
    }
}
