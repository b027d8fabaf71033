/*
 * Runnable run by the delayed refresh handler's scheduler that sends an empty message to the
 * activity's update handler.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;

class RefreshMessageTask implements Runnable {
    final DelayedRefreshHandler owner;

    RefreshMessageTask(DelayedRefreshHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MessagesActivity.updateHandler.sendMessage(Message.obtain());
    }
}
