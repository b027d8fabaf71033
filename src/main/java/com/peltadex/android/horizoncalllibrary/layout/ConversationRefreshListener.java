/*
 * Swipe-to-refresh callback that starts a new GifListLoader on the shared MessagesActivity
 * instance on every pull. The stored activity field is not used by onRefresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v4.widget.SwipeRefreshLayout;

import com.peltadex.android.horizoncalllibrary.giphy.GifListLoader;

class ConversationRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    ConversationRefreshListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onRefresh()
    {
        new GifListLoader(MessagesActivity.instance).execute();
    }
}
