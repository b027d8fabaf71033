/*
 * Handler that expects a String in msg.obj and shows it in the call screen's shared units text
 * view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class TitleTextHandler extends Handler {
    TitleTextHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        String text = (String) msg.obj;
        CallActivity.unitsTextView.setText(text);
    }
}
