/*
 * Countdown timer with no per-tick work; when the time runs out it stops the busy tone and then
 * finishes the activity held in CallActivity's static field, which must be set by then.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.CountDownTimer;

final class FinishTimer extends CountDownTimer {
    FinishTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //Not used.
    }

    @Override
    public void onFinish() {
        CallActivity.stopBusyTone();
        CallActivity.activity.finish();
    }
}
