/*
 * Handler that expects a String in msg.obj and shows it in the call screen's shared number text
 * view; other object types fail the cast.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class SubtitleTextHandler extends Handler {
    SubtitleTextHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        String text = (String) msg.obj;
        CallActivity.numberTextView.setText(text);
    }
}
