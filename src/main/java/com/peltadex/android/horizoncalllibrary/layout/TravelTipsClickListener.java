/*
 * Loads the tips page URL, which TravelFragment reads from resources, through loadTravelPage when
 * the tips image is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TravelTipsClickListener implements View.OnClickListener
{
    final TravelFragment fragment;
    final String text;

    TravelTipsClickListener(TravelFragment fragment, String text)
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
