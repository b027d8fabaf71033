/*
 * Handler that calls CallActivity's static updateChargeLabels on every message; a msg.obj that is
 * not a String fails the cast before that call.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class RefreshHandler extends Handler {
    RefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        String text = (String) msg.obj;
        CallActivity.updateChargeLabels();
    }
}
