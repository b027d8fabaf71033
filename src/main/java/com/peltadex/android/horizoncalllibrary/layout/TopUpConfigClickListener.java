/*
 * Opens the top-up web page: reads host, page and parameter strings from resources into
 * SelectTopUpActivity's static fields, then starts the page from the voucher activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TopUpConfigClickListener implements View.OnClickListener
{
    final VoucherTopUpActivity activity;

    TopUpConfigClickListener(VoucherTopUpActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        // The three statics are written before startTopUpWebPage runs, so that call sees the
        // values just read from this activity's resources.
        com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity.gpcHost = activity
                .getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.gpc_host);
        com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity.gpcPage = activity
                .getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.gpc_page);
        com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity.gpcParameters = activity
                .getString(com.peltadex.android.horizoncalllibrary.StringResourceIds.gpc_parameters);
        com.peltadex.android.horizoncalllibrary.layout.SelectTopUpActivity.startTopUpWebPage(activity);
    }

}
