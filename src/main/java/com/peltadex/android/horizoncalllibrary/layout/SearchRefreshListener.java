/*
 * Pull-to-refresh on the GIF grid. With the search tab selected and a non-empty query it loads the
 * next page of search results; otherwise it reloads trending GIFs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.support.v4.widget.SwipeRefreshLayout;

import com.peltadex.android.horizoncalllibrary.giphy.GiphyTrendingTask;
import com.peltadex.android.horizoncalllibrary.giphy.GiphySearchTask;

class SearchRefreshListener implements SwipeRefreshLayout.OnRefreshListener
{
    SearchRefreshListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onRefresh()
    {
        if (MessagesActivity.attachButton2.isSelected() && MessagesActivity.searchView.getQuery() != null && !MessagesActivity.searchView.getQuery().equals(""))
        {
            // The offset grows by GiphySearchTask.limit per pull. If the limit were 25, pulls
            // after the initial search at 0 would request offsets 25, 50 and so on.
            MessagesActivity.scrollState += GiphySearchTask.limit;
            new GiphySearchTask(MessagesActivity.instance, String.valueOf(MessagesActivity.searchView.getQuery()), MessagesActivity.scrollState).execute();
        }
        else
            new GiphyTrendingTask(MessagesActivity.instance).execute();
    }
}
