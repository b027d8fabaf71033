/*
 * Back button for the travel web view: steps back through the page history while possible, and
 * otherwise returns to the travel list and clears the history so the next page starts without
 * older entries.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TravelBackClickListener implements View.OnClickListener
{
    final TravelFragment fragment;

    TravelBackClickListener(TravelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if(fragment.contentWebView.canGoBack())
        {
            fragment.contentWebView.goBack();
        }
        else
        {
            fragment.showTravelList();
            fragment.contentWebView.clearHistory();
        }
    }
}
