/*
 * Tracks page loading in the travel web view, driving the activity's progress and switching the
 * fragment between the loading, content and error panels.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.Session;

class TravelChromeClient extends WebChromeClient 
{
    final TravelFragment fragment;
    final Activity activity;

    TravelChromeClient(TravelFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        // WebView progress runs from 0 to 100, while Activity.setProgress takes 0 to 10000, so 50
        // becomes 5000.
        activity.setProgress(progress * 100);
        if(progress == 100)
        {
            // Network state is checked only once the load reports 100; when offline, the user sees
            // a message and the error panel instead of the page.
            if(!Session.isNetworkConnected())
            {
                MainActivity.showMessage(activity, MainActivity.noConnectionMessage);
                fragment.showError(MainActivity.noConnectionMessage);
            }
            else
            {
                fragment.contentWebView.setVisibility(View.VISIBLE);
                fragment.loadingWebView.setVisibility(View.GONE);
                fragment.travelListScroll.setVisibility(View.GONE);
            }
        }
        else
        {
            // Any progress below 100 shows the loading animation and the loading title, which
            // TravelWebViewClient replaces with the page title when the page finishes.
            fragment.loadingWebView.setVisibility(View.VISIBLE);
            fragment.titleView.setText(TravelFragment.loadingText);
        }
    }
}
