/*
 * Drives the window progress bar and the loading state. At 100 percent it either falls back to the
 * home screen when offline, or reveals the page and its title. Below 100 it shows the loading view
 * and the loading title.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.peltadex.android.horizoncalllibrary.Session;

class WebProgressClient extends WebChromeClient
{
    final WebViewActivity webActivity;

    final Activity activity;

    WebProgressClient(WebViewActivity webActivity, Activity act)
    {
        this.webActivity = webActivity;
        activity = act;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        // WebView progress runs from 0 to 100, but the window progress scale runs to 10000, so 37
        // becomes 3700.
        activity.setProgress(progress * 100);
        if (progress == 100)
        {
            if (!Session.isNetworkConnected())
            {
                MainActivity.launchScreen(activity, MainActivity.homeScreen);
                webActivity.showError(WebViewActivity.noConnectionText);
            }
            else
            {
                webActivity.contentView.setVisibility(View.VISIBLE);
                webActivity.loadingWebView.setVisibility(View.GONE);

                String title = webActivity.contentView.getTitle();
                webActivity.titleText.setText(title);

                // History is cleared once loading completes, as onPageFinished in the navigation
                // client also does.
                webActivity.contentView.clearHistory();
            }
        }
        else
        {
            if (webActivity.loadingWebView.getVisibility() != View.VISIBLE)
                webActivity.loadingWebView.setVisibility(View.VISIBLE);

            webActivity.titleText.setText(WebViewActivity.loadingText);
        }
    }
}
