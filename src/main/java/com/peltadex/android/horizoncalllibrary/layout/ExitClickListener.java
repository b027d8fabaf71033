/*
 * Closes the conversation menu and then asks the owning activity to refresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ExitClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    ExitClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The menu is hidden first, so the refresh runs with the menu already closed.
        ConversationsActivity.hideConversationMenu();
        this.outer.onRefreshRequested();
    }
}
