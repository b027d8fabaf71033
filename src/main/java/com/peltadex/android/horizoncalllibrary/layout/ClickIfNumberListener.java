/*
 * Click listener that triggers the group options button when the current number is hidden, then
 * refreshes the conversation title.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

class ClickIfNumberListener implements View.OnClickListener {
    final MessagesActivity owner;

    ClickIfNumberListener(MessagesActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(View v) {
        if(DbMessageWithTtl.isHiddenNumber(MessagesActivity.currentNumber)){
            MessagesActivity.groupOptionsButton.performClick();
        }
        // Runs in both cases, after any simulated options click.
        MessagesActivity.refreshConversationTitle();
    }
}
