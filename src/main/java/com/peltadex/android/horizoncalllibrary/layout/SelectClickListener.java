/*
 * On click, toggles the conversation menu and has the owning activity clear badge 22.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SelectClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    SelectClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        ConversationsActivity.toggleConversationMenu();
        this.outer.hideBadges(22);
    }
}
