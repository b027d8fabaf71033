package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows the text carried in each message through MainActivity.showMessage, on this handler's
 * looper thread.
 */
final class MainMessageHandler extends Handler {
    MainMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        // Senders must put a String or null in obj; any other type throws ClassCastException here.
        String obj = (String) message.obj;
        MainActivity.showMessage(MainActivity.getInstance(), obj, true);
    }
}
