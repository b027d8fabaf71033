/*
 * Opens the contacts tab on click. The TabOrder singleton is asked for that tab on each click
 * rather than a fixed index being stored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.TabOrder;

class DefaultClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    DefaultClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        MainActivity.openTab(TabOrder.getInstance().getContactsTab());
    }
}
