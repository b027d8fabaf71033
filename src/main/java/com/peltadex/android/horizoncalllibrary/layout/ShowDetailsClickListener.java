/*
 * On click, closes the conversation menu and then has the owning activity open the composer.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowDetailsClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    ShowDetailsClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        ConversationsActivity.hideConversationMenu();
        this.outer.openComposer();
    }
}
