/*
 * Click listener that shares the media through the caption activity and then finishes that
 * activity once shareMedia has returned.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CaptionSendListener implements View.OnClickListener {

    final CaptionMediaActivity activity;

    CaptionSendListener(final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.shareMedia();
        this.activity.finish();
    }
}
