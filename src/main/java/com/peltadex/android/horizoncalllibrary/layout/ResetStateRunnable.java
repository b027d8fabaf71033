/*
 * Stateless Runnable; each run makes the same static call, so one instance can be reused.
 */
package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Runnable that calls MessagesActivity.showGroupMembers().
 */
final class ResetStateRunnable implements Runnable {
    @Override
    public void run() {
        MessagesActivity.showGroupMembers();
    }
}
