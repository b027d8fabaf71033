/*
 * Empties the search text and then flips search mode on the conversations screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearSearchResetClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    ClearSearchResetClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // The text is cleared first, so the search box is already empty whichever way toggleSearch
        // flips the search state.
        ConversationsActivity.filterEditText.setText("");
        ConversationsActivity.toggleSearch();
    }
}
