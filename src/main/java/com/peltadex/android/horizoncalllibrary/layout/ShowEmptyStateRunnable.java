/*
 * Stops both refresh spinners and shows the attachment panel. It hides the GIF grid, the
 * high-bandwidth panel and the sticker panel. It touches views, so it must run on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

final class ShowEmptyStateRunnable implements Runnable
{
    @Override
    public void run()
    {
        MessagesActivity.listRefreshLayout.setRefreshing(false);
        MessagesActivity.gifsSwipeRefresh.setRefreshing(false);
        MessagesActivity.attachPanel.setVisibility(View.VISIBLE);
        MessagesActivity.gifsSwipeRefresh.setVisibility(View.GONE);

        MessagesActivity.highBandwidthPanel.setVisibility(View.GONE);
        MessagesActivity.stickerPanel.setVisibility(View.GONE);
    }
}
