/*
 * When the GIF tab is selected and idleTimeoutEnabled is false, shows the sticker panel and stops
 * and hides the GIF grid. Otherwise it does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

final class ShowListVisibilityRunnable implements Runnable
{
    public void run()
    {
        if (MessagesActivity.expandToggle.isSelected() && !MessagesActivity.idleTimeoutEnabled)
        {
            MessagesActivity.stickerPanel.setVisibility(View.VISIBLE);
            MessagesActivity.gifsSwipeRefresh.setRefreshing(false);
            MessagesActivity.gifsSwipeRefresh.setVisibility(View.GONE);
        }
    }
}
