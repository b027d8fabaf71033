/*
 * Handler that empties the call screen's shared duration text view on every message, running on
 * the looper given at construction.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ClearTextHandler extends Handler {
    ClearTextHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        CallActivity.durationTextView.setText("");
    }
}
