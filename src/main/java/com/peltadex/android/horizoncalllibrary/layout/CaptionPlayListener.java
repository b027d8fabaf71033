/*
 * Click listener that starts caption video playback through the activity on every tap, without
 * checking whether the video is already playing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CaptionPlayListener implements View.OnClickListener {

    final CaptionMediaActivity activity;

    CaptionPlayListener(final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.playVideo();
    }
}
