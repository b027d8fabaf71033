package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Runs MainActivity.initialize on whichever thread executes this runnable.
 */
final class MainInitRunnable implements Runnable {
    MainInitRunnable() {
    }

    @Override
    public final void run() {
        MainActivity.initialize();
    }
}
