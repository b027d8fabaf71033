/*
 * Spins the refresh button and reloads TravelFragment.currentUrl; TravelWebViewClient stops the
 * spin when the page finishes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TravelRefreshClickListener implements View.OnClickListener
{
    final TravelFragment fragment;

    TravelRefreshClickListener(TravelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        fragment.refreshButton.startAnimation(TravelFragment.spinAnimation);
        // Loads without the account header that loadTravelPage adds for activation-host pages.
        fragment.contentWebView.loadUrl(TravelFragment.currentUrl);
    }
}
