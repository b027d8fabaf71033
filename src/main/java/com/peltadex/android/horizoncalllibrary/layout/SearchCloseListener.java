/*
 * Leaves search mode when the search view closes. Returning false lets the SearchView run its
 * default close behaviour.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.SearchView;

class SearchCloseListener implements SearchView.OnCloseListener
{
    SearchCloseListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public boolean onClose()
    {
        activity.setSearchMode(false);
        return false;
    }
}
