/*
 * Countdown timer that closes the ringing activity when time runs out; its ticks do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.CountDownTimer;

class RingingTimeoutTimer extends CountDownTimer {
    final RingingActivity activity;

    RingingTimeoutTimer(RingingActivity activity, long millisInFuture, long countDownInterval) {
        // millisInFuture is the total wait before onFinish runs; countDownInterval only sets the
        // pace of the empty ticks.
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        activity.finish();
    }
}
