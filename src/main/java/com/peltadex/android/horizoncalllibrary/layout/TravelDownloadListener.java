package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * A file the travel page links to is handed to the app that views its address, as the page's
 * external links are.
 */
class TravelDownloadListener implements DownloadListener
{
    final TravelFragment fragment;

    TravelDownloadListener(TravelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        try
        {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            Session.logError("WebView", "No app for download " + url, e);
        }
    }
}
