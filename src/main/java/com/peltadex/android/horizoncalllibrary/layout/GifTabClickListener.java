/*
 * Switches to the GIF tab: selects expandToggle, deselects the trending and search tabs, and hides
 * the attachment panel. Unless the high-bandwidth panel is showing, it replaces the GIF grid with
 * the sticker panel.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.giphy.GifListLoader;

class GifTabClickListener implements View.OnClickListener
{
    GifTabClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onClick(final View v)
    {
        MessagesActivity.attachPanel.setVisibility(View.GONE);
        MessagesActivity.expandToggle.setSelected(true);
        MessagesActivity.giphyTrendingImage.setSelected(false);
        MessagesActivity.attachButton2.setSelected(false);
        if (MessagesActivity.highBandwidthPanel.getVisibility() == View.VISIBLE)
        {
        }
        else
        {
            MessagesActivity.gifsSwipeRefresh.setVisibility(View.GONE);
            MessagesActivity.stickerPanel.setVisibility(View.VISIBLE);
            // A width of zero or less is taken as no GIF loaded yet, so the spinner is shown and a
            // load is started. Once a GIF with a positive width is shown, later switches to this
            // tab skip the load.
            if (MessagesActivity.gifView.getGifWidth() <= 0)
            {
                MessagesActivity.listRefreshLayout.setRefreshing(true);
                new GifListLoader(MessagesActivity.instance).execute();
            }
        }
    }
}
