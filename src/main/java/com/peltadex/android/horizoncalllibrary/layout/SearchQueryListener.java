/*
 * Runs a GIF search on submit. It resets the shared offset and selects the search tab. When the
 * query is non-empty it puts a fresh adapter on the grid and starts a GiphySearchTask at offset
 * zero. Text changes are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.net.Uri;
import android.widget.SearchView;

import com.peltadex.android.horizoncalllibrary.giphy.GiphyTrendingTask;
import com.peltadex.android.horizoncalllibrary.giphy.GiphySearchTask;

class SearchQueryListener implements SearchView.OnQueryTextListener
{
    SearchQueryListener(final MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public boolean onQueryTextChange(final String newText)
    {
        return false;
    }

    public boolean onQueryTextSubmit(final String query)
    {
        // Each new query restarts paging at zero; SearchRefreshListener advances this offset for
        // later pages.
        MessagesActivity.scrollState = 0;
        MessagesActivity.attachButton2.setSelected(true);
        MessagesActivity.giphyTrendingImage.setSelected(false);
        MessagesActivity.expandToggle.setSelected(false);
        if (query != null && !query.equals(""))
        {
            // An array of GiphyTrendingTask.limit URIs from createUriArray backs a new adapter,
            // which replaces the previous grid contents before the search starts.
            final Uri[] attachmentUris = activity.createUriArray(GiphyTrendingTask.limit);
            MessagesActivity.emojiGrid.setAdapter(new GifImageAdapter(MessagesActivity.instance, attachmentUris));
            MessagesActivity.gifsSwipeRefresh.setEnabled(true);
            MessagesActivity.gifsSwipeRefresh.setRefreshing(true);
            new GiphySearchTask(MessagesActivity.instance, query, MessagesActivity.scrollState).execute();
        }
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }
}
