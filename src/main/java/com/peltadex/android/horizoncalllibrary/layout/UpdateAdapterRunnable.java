/*
 * Puts the shared attachmentAdapter back on emojiGrid and stops the GIF grid spinner. It hides the
 * sticker panel only when the trending or search tab is selected.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

final class UpdateAdapterRunnable implements Runnable
{
    @Override
    public void run()
    {
        MessagesActivity.emojiGrid.setAdapter(MessagesActivity.attachmentAdapter);
        MessagesActivity.gifsSwipeRefresh.setRefreshing(false);
        if (MessagesActivity.giphyTrendingImage.isSelected() || MessagesActivity.attachButton2.isSelected())
            MessagesActivity.stickerPanel.setVisibility(View.GONE);
    }
}
