/*
 * Handles taps on the trending-GIF tab. A tap that selects the tab, or that comes more than two
 * seconds after the last one, selects the trending tab and shows the attachment grid. Rapid repeat
 * taps on the already selected tab are counted in sortOrder, and enough of them flip the
 * GiphyAdultMode setting. All of this state lives in static MessagesActivity fields, so
 * lastTimestamp and sortOrder persist across listener instances.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class AdultModeToggleClickListener implements View.OnClickListener
{
    AdultModeToggleClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    public void onClick(View v)
    {
        final long now = System.currentTimeMillis();
        // The reset path runs when the tab was not selected, when no tap has been recorded yet
        // (-1), or when the previous tap was over 2000 ms ago. For example, taps at 10000 and
        // 11500 ms take the counting branch, while taps at 10000 and 12500 ms take this branch.
        if (!MessagesActivity.giphyTrendingImage.isSelected() || MessagesActivity.lastTimestamp == -1 || MessagesActivity.lastTimestamp < now - 2000)
        {
            MessagesActivity.giphyTrendingImage.setSelected(true);
            MessagesActivity.expandToggle.setSelected(false);
            MessagesActivity.attachButton2.setSelected(false);
            MessagesActivity.gifsSwipeRefresh.setRefreshing(false);
            MessagesActivity.gifsSwipeRefresh.setEnabled(true);
            MessagesActivity.stickerPanel.setVisibility(View.GONE);
            MessagesActivity.listRefreshLayout.setRefreshing(false);
            if (MessagesActivity.highBandwidthPanel.getVisibility() == View.VISIBLE)
            {
            }
            else
            {
                activity.loadAttachmentGrid();
                if (MessagesActivity.attachPanel.getVisibility() != View.VISIBLE)
                    MessagesActivity.gifsSwipeRefresh.setVisibility(View.VISIBLE);
            }
            // Restart the tap counter so a new run of rapid taps counts from zero.
            MessagesActivity.sortOrder = 0;
            MessagesActivity.lastTimestamp = now;
        }
        else
        {
            // Rapid repeated taps on the selected tab toggle the Giphy adult mode
            MessagesActivity.sortOrder++;
            MessagesActivity.lastTimestamp = now;
            // The first tap leaves the counter at 0 and each quick repeat adds one, so this is
            // reached on the tenth tap of a run.
            if (MessagesActivity.sortOrder >= 9)
            {
                final boolean b = UserSettingsStore.getBoolean(SettingKey.GiphyAdultMode);
                UserSettingsStore.setBoolean(SettingKey.GiphyAdultMode, !b);
                Toast toast;
                // b is the value before the flip, so the toast reports the new state.
                if (b)
                    toast = Toast.makeText(MessagesActivity.instance, "Ratings enabled, you sensible individual.", Toast.LENGTH_LONG);
                else
                    toast = Toast.makeText(MessagesActivity.instance, "Ratings disabled, you devil!", Toast.LENGTH_LONG);

                toast.show();

                MessagesActivity.sortOrder = 0;
                // Backdating the timestamp by 30 s sends the next tap down the reset branch, so
                // the toggle cannot fire again without a fresh run of taps.
                MessagesActivity.lastTimestamp = now - 30000;
            }
            else if (MessagesActivity.sortOrder >= 4 && MessagesActivity.sortOrder < 8)
            {
                // Counter values 4 to 7, the fifth to eighth taps, show a short warning; value 8
                // shows nothing.
                Toast.makeText(MessagesActivity.instance, "Stop clicking me!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
