/*
 * Click listener that handles the cancel control by running the caption activity's normal
 * back-press behaviour, whatever view was tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CaptionCancelListener implements View.OnClickListener {

    final CaptionMediaActivity activity;

    CaptionCancelListener(final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.onBackPressed();
    }
}
