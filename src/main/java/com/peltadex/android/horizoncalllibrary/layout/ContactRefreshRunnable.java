/*
 * Runnable that runs the messages screen's static message refresh when posted.
 */
package com.peltadex.android.horizoncalllibrary.layout;

final class ContactRefreshRunnable implements Runnable {
    @Override public void run() {
        MessagesActivity.refreshMessages();
    }
}
