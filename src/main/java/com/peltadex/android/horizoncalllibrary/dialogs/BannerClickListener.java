/*
 * Listener that AdvertDialog.setupViews attaches to the banner image, holding a reference to that
 * dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class BannerClickListener implements View.OnClickListener
{
    final AdvertDialog	dialog;

    BannerClickListener(AdvertDialog dialog)
    {
	this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
    }
}
