/*
 * Bound to the Looper passed at construction, so the redraw runs on that looper's thread. The
 * message's what, arguments and obj are never read, so any message triggers the same refresh.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Any message redraws the recents rows, so callers on other threads can ask for it.
 */
final class RecentsRefreshHandler extends Handler {

    RecentsRefreshHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        DialpadFragment.notifyRecentsChanged();
    }
}
