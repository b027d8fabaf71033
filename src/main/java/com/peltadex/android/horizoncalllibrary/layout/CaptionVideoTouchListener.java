/*
 * Touch listener that starts the caption video on any touch event while the preview is not already
 * playing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class CaptionVideoTouchListener implements View.OnTouchListener {

    final CaptionMediaActivity activity;

    CaptionVideoTouchListener(final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (!this.activity.videoPreview.isPlaying()) {
            this.activity.playVideo();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
