package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Runnable that calls MessagesActivity.resetState().
 */
final class ResetStateRunnable implements Runnable {
    @Override
    public void run() {
        MessagesActivity.resetState();
    }
}
