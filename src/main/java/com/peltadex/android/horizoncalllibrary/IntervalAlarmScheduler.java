/*
 * Schedules repeating inexact alarms at a fixed interval. When an alarm fires, it enqueues work
 * for AppService through BackgroundService.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

public class IntervalAlarmScheduler implements AlarmScheduler {
    protected static final String TAG = IntervalAlarmScheduler.class.getName();
    /**
     * Static, so every new instance overwrites the interval for all instances. The 600000 default
     * lasts only until the first constructor runs.
     */
    protected static long interval = 600000;

    public IntervalAlarmScheduler(int i) {
        interval = (long) i;
    }

    @Override
    public long getAlarmPeriod() {
        // Reports twice the interval, for example 1200000 for the default.
        return interval * 2;
    }

    @Override
    public void scheduleAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, Context context) {
        // The first alarm is due one interval after the current elapsedRealtime, and later ones
        // repeat every interval, with the system free to shift them.
        alarmManager.setInexactRepeating(2, SystemClock.elapsedRealtime() + interval, interval, pendingIntent);
    }

    @Override
    public void runWork(Context context) {
        Session.logError(TAG, "Sending Work:");
        BackgroundService.enqueueWork(context, AppService.class);
    }
}
