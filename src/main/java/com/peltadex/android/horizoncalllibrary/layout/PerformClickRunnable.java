/*
 * Runnable that simulates a tap on the activity's sticker button when posted.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class PerformClickRunnable implements Runnable {
    final MessagesActivity owner;

    PerformClickRunnable(MessagesActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        MessagesActivity.stickerButton.performClick();
    }
}
