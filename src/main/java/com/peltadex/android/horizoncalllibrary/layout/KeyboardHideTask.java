/*
 * Can run on any thread, because it only posts a new SearchExitRunnable to the main looper, where
 * the work on the views takes place.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs once the keyboard has gone after a call was placed from the dialpad search, and leaves
 * search mode on the main thread.
 */
class KeyboardHideTask implements Runnable {

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new SearchExitRunnable());
    }
}
