/*
 * Click listener that hides the activity's menu and then refreshes the conversation title.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessagesActionClickListener implements View.OnClickListener {
    final MessagesActivity owner;

    MessagesActionClickListener(MessagesActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.hideMenu();
        MessagesActivity.refreshConversationTitle();
    }
}
