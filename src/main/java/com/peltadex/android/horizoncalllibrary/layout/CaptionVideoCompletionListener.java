/*
 * When the caption preview video finishes playing, this listener makes the activity's play button
 * visible again so the video can be replayed; nothing else is reset.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.media.MediaPlayer;
import android.view.View;

class CaptionVideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final CaptionMediaActivity activity;

    CaptionVideoCompletionListener(
            final CaptionMediaActivity captionMediaActivity) {
        this.activity = captionMediaActivity;
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        this.activity.playButton.setVisibility(View.VISIBLE);
    }
}
