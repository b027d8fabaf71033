/*
 * Runnable posted by CountdownHelper after the countdown delay; it deletes the counted-down
 * message by id and refreshes the message list.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;

class EndCountdownRunnable implements Runnable {
    final CountdownHelper countdown;

    EndCountdownRunnable(CountdownHelper countdown) {
        this.countdown=countdown;
    }

    @Override
    public void run() {
        Session.deleteMessageById((long) this.countdown.messageId);
        MessagesActivity.refreshMessages();

    }
}
