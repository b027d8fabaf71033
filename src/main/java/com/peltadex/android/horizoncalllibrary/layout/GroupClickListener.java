/*
 * On click, a non-speaker is sent to the contacts tab and a speaker to the group screen with no
 * group named.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class GroupClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    GroupClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        if (!Session.isSpeaker) {
            // The contacts tab is looked up through the TabOrder singleton on each click.
            MainActivity.openTab(TabOrder.getInstance().getContactsTab());
        }
        else {
            MainActivity.showGroup((String)null);
        }
    }
}
