/*
 * Routes navigation in the travel web view and reports page results back to TravelFragment.
 * shouldOverrideUrlLoading claims every URL and decides itself: offline shows an error, special
 * prefixes and non-web schemes go to other apps or to a call, and only http, https and file URLs
 * load in place. Finished pages update the title and currentUrl, and load errors switch to the
 * error panel.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.Locale;

class TravelWebViewClient extends WebViewClient
{
    final TravelFragment fragment;
    final Activity activity;

    TravelWebViewClient(TravelFragment fragment, Activity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Stops the spin started by TravelRefreshClickListener; the button is null-checked before
        // use.
        if(fragment.refreshButton != null)
        {
            fragment.refreshButton.clearAnimation();
        }
        view.copyBackForwardList();
        String pageTitle = fragment.contentWebView.getTitle();
        fragment.titleView.setText(pageTitle);
        // Stores the finished page's URL as it now stands, without queryParams re-appended, so
        // refresh reloads this page.
        TravelFragment.currentUrl = url;
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl)
    {
        // For any load failure, the code and description appear in a short toast, and the error
        // panel title becomes "Error " followed by the code.
        Toast.makeText(fragment.getActivity().getBaseContext(), "Error " + errorCode + " : " + description, Toast.LENGTH_SHORT).show();
        fragment.showError("Error " + errorCode);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        if(!Session.isNetworkConnected())
        {
            MainActivity.showMessage(activity, MainActivity.noConnectionMessage);
            fragment.showError(MainActivity.noConnectionMessage);
        }
        else if(url.toLowerCase(Locale.getDefault()).startsWith(MainActivity.externalUrlPrefix))
        {
            // Reached when the lower-cased URL starts with externalUrlPrefix, so only a lower-case
            // prefix can ever match.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            fragment.startActivity(intent);
        }
        else if (fragment.isTelLink(url))
        {
            // Comes after the external prefix test, so a URL matching both never gets here.
            String number = fragment.telNumberOf(url);
            MainActivity.placeCall(activity,number, true);
        }
        else if(fragment.isExternalLink(url))
        {
            String externalURL = fragment.stripExternalPrefix(url);
            view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(externalURL)));
        }
        else if (!url.toLowerCase(Locale.getDefault()).startsWith("http") && !url.toLowerCase(Locale.getDefault()).startsWith("https") && !url.toLowerCase(Locale.getDefault()).startsWith("file"))
        {
            // Any other scheme, such as mailto:, is handed to another app; a failure such as no
            // app to handle it is only logged.
            try
            {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                fragment.startActivity(intent);
            }
            catch (Exception e)
            {
                Session.logError("WebView", "Exception", e);
            }
        }
        else
        {
            // http, https and file URLs are loaded here explicitly, because returning true stops
            // the WebView from loading them itself.
            view.loadUrl(url);
        }
        // Always true, so the WebView never follows a link on its own; when offline, the link is
        // dropped after the error is shown.
        return true;
    }
}
