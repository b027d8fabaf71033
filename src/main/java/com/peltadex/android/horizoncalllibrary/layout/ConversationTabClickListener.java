/*
 * Selects the search tab (attachButton2), deselects the trending and GIF tabs, and hides the
 * attachment panel. Search mode is turned on only while the high-bandwidth panel is not visible;
 * otherwise only the tab states change.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ConversationTabClickListener implements View.OnClickListener
{
    ConversationTabClickListener(MessagesActivity activity)
    {
        this.activity = activity;
    }

    final MessagesActivity activity;

    @Override
    public void onClick(final View v)
    {
        MessagesActivity.attachPanel.setVisibility(View.GONE);
        MessagesActivity.attachButton2.setSelected(true);
        MessagesActivity.giphyTrendingImage.setSelected(false);
        MessagesActivity.expandToggle.setSelected(false);
        if (MessagesActivity.highBandwidthPanel.getVisibility() == View.VISIBLE)
        {
        }
        else
        {
            activity.setSearchMode(true);
        }
    }
}
