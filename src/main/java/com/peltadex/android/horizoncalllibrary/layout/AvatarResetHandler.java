/*
 * Handler that ignores the message contents and first clears the call screen's shared preview
 * image with resource 0, then sets the default avatar drawable, on the looper it was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class AvatarResetHandler extends Handler {
    final CallActivity activity;
    AvatarResetHandler(CallActivity instance, Looper looper) {
        super(looper);
        activity=instance;
    }

    @Override
    public void handleMessage(Message msg) {
        CallActivity.previewImageView.setImageResource(0);
        CallActivity.previewImageView.setImageResource(DrawableIds.default_avatar);
    }
}
