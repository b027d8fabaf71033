/*
 * Holds no state, so a single instance can be reused for every post.
 */
package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Leaves dialpad search mode; posted to the main thread by KeyboardHideTask.
 */
class SearchExitRunnable implements Runnable {

    @Override
    public void run() {
        DialpadFragment.exitSearchMode();
    }
}
