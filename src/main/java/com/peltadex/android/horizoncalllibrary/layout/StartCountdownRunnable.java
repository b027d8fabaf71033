/*
 * Runnable posted by CountdownHelper.start that shows the countdown bar using the row range
 * captured when the helper was created.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class StartCountdownRunnable implements Runnable {
    final CountdownHelper countdown;

    StartCountdownRunnable(CountdownHelper countdown) {
        this.countdown=countdown;
    }

    @Override
    public void run() {
        this.countdown.showCountdown(this.countdown.firstVisible, this.countdown.lastVisible);
    }
}
