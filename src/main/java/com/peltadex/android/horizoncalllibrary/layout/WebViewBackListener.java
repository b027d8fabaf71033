/*
 * Sends the web screen's back button to the activity's onBackPressed, the same path the system
 * back key takes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class WebViewBackListener implements View.OnClickListener
{
    final WebViewActivity activity;

    WebViewBackListener(WebViewActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View v)
    {
        activity.onBackPressed();
    }
}
