/*
 * Empties the search field on click and leaves search mode as it is.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearSearchClickListener2 implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    ClearSearchClickListener2(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The field is static on ConversationsActivity, so this clears the one shared search box
        // whichever activity built the listener.
        ConversationsActivity.filterEditText.setText("");
    }
}
