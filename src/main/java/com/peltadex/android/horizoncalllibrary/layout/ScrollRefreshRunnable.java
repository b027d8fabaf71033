/*
 * Runnable that calls the message list's visible position getters, then calls the main activity's
 * refreshView for the messages screen with false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ScrollRefreshRunnable implements Runnable {

    final MessagesActivity owner;

    ScrollRefreshRunnable(MessagesActivity activity) {
        this.owner = activity;
    }

    @Override
    public void run() {
        MessagesActivity.messageList.getFirstVisiblePosition();
        MessagesActivity.messageList.getLastVisiblePosition();
        MainActivity.refreshView(MessagesActivity.instance, false);
    }
}
