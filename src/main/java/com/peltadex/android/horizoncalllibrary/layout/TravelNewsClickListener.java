/*
 * Loads the news page URL, which TravelFragment reads from resources, through loadTravelPage when
 * the news image is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TravelNewsClickListener implements View.OnClickListener
{
    final TravelFragment fragment;
    final String text;

    TravelNewsClickListener(TravelFragment fragment, String text)
    {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void onClick(View v)
    {
        fragment.loadTravelPage(text);
    }
}
