/*
 * Flips search mode and closes the conversation menu. Unlike ClearSearchResetClickListener, it
 * leaves the search text as it is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ResetClickListener2 implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    ResetClickListener2(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        ConversationsActivity.toggleSearch();
        ConversationsActivity.hideConversationMenu();
    }
}
