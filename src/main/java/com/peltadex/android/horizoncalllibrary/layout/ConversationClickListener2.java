/*
 * Click listener that makes the activity's menu visible and then refreshes the conversation title.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ConversationClickListener2 implements View.OnClickListener {
    final MessagesActivity owner;

    ConversationClickListener2(MessagesActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        owner.setMenuVisible(true);
        MessagesActivity.refreshConversationTitle();
    }
}
