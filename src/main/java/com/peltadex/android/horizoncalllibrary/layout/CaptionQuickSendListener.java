/*
 * Click listener that sends the media through the caption activity and then finishes that
 * activity, strictly after sendMedia has returned.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CaptionQuickSendListener implements View.OnClickListener {

    final CaptionMediaActivity activity;

    CaptionQuickSendListener(final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.sendMedia();
        this.activity.finish();
    }
}
