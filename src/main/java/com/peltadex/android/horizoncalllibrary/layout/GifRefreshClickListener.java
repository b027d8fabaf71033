/*
 * Starts a GifListLoader on click, but only when listRefreshLayout is not already refreshing.
 * Setting the refreshing flag first turns further clicks into no-ops until something clears it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.giphy.GifListLoader;

class GifRefreshClickListener implements View.OnClickListener
{
    GifRefreshClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onClick(final View v)
    {
        if (!MessagesActivity.listRefreshLayout.isRefreshing())
        {
            MessagesActivity.listRefreshLayout.setRefreshing(true);
            new GifListLoader(MessagesActivity.instance).execute();
        }
    }
}
