/*
 * Lets a caller ask for a repeat period, schedule a repeating alarm with a PendingIntent, and run
 * the work that alarm triggers.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

public interface AlarmScheduler {
    long getAlarmPeriod();

    void runWork(Context context);

    void scheduleAlarm(AlarmManager alarmManager, PendingIntent pendingIntent, Context context);
}
