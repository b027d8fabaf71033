/*
 * Handler bound to a given looper whose messages go straight to the base Handler, which does
 * nothing with them.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PassThroughHandler extends Handler {
    PassThroughHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
    }
}
