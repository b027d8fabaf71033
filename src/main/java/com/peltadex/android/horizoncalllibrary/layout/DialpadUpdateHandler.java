package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Refreshes the dialpad's call button on this handler's looper for every message it gets, whatever
 * its content.
 */
final class DialpadUpdateHandler extends Handler {
    DialpadUpdateHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        DialpadFragment.updateCallButton();
    }
}
