/*
 * Displays a loaded GIF in gifView with its tag, then stops the list spinner. When the GIF tab is
 * selected, it also shows the sticker panel.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.net.Uri;
import android.view.View;

final class ShowGifRunnable implements Runnable
{
    ShowGifRunnable(Uri imageUri, String filename)
    {
        gifUri = imageUri;
        gifTag = filename;
    }

    final Uri gifUri;
    final String gifTag;

    public void run()
    {
        MessagesActivity.gifView.setGifImageUri(gifUri);
        MessagesActivity.gifView.setTag(gifTag);

        MessagesActivity.gifView.setFillWidth(true);
        MessagesActivity.gifView.invalidate();
        // If width divided by height is below this ratio, the GIF also fills the height. For
        // example, 400x300 gives 1.333, which is below it, so fill height is set; 500x300 gives
        // 1.667, so only fill width applies.
        final float ratio = 1.3368984f;
        // A zero height makes the float division yield infinity or NaN; both compare false here,
        // so only fill width is applied.
        if (ratio > MessagesActivity.gifView.getGifWidth() / (float) MessagesActivity.gifView.getGifHeight())
        {
            MessagesActivity.gifView.setFillHeight(true);
        }

        MessagesActivity.listRefreshLayout.setRefreshing(false);
        // Same check as ShowListVisibilityRunnable: panels switch only on the GIF tab while
        // idleTimeoutEnabled is false.
        if (MessagesActivity.expandToggle.isSelected() && !MessagesActivity.idleTimeoutEnabled)
        {
            MessagesActivity.stickerPanel.setVisibility(View.VISIBLE);
            MessagesActivity.gifsSwipeRefresh.setRefreshing(false);
            MessagesActivity.gifsSwipeRefresh.setVisibility(View.GONE);
        }
    }
}
