/*
 * Keeps the activity given at construction and uses it to start a view intent for every download
 * the web view reports. The user agent, content disposition, mime type and length are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * A file the page links to is handed to the app that views its address, as the page's external
 * links are.
 */
class WebDownloadListener implements DownloadListener
{
    final Activity activity;

    WebDownloadListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
    {
        try
        {
            // The URL is parsed as given; if no app can handle it, the exception is caught here.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
        catch (Exception e)
        {
            // After logging, the download is dropped and nothing is retried.
            Session.logError("WebView", "No app for download " + url, e);
        }
    }
}
