/*
 * Switches to the conversations screen through MainActivity when clicked; TravelFragment hides
 * this button when it creates its view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TravelConversationsClickListener implements View.OnClickListener
{
    final TravelFragment fragment;

    TravelConversationsClickListener(TravelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        MainActivity.showConversations();
    }
}
