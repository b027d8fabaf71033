/*
 * Runs queued background work under one partial wake lock shared by every subclass. enqueueWork
 * takes the lock with a time cap and starts the concrete service, and onDestroy gives the lock
 * back once the service has handled its intents. handleAlarm reads when AlarmReceiver last
 * recorded a firing and decides whether the given AlarmScheduler must arm the alarm again. The
 * lock is made lazily and is not reference counted, so one release ends it however many enqueues
 * took it.
 */
package com.peltadex.android.horizoncalllibrary;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * IntentService that keeps the CPU awake from the moment work is queued until the service has
 * handled it. AlarmReceiver arms the repeating alarm through handleAlarm; each alarm queues the
 * service with enqueueWork.
 */
public abstract class BackgroundService extends IntentService
{
	private static final String TAG = BackgroundService.class.getName();
	/** Preferences and key in which AlarmReceiver records when the alarm last fired. */
	private static final String ALARM_PREFERENCES = "com.peltadex.android.horizoncall.AlarmService";
	private static final String LAST_ALARM = "LastAlarm";
	/** Longest the queued work may keep the CPU awake, should the service never finish. */
	private static final long MAX_WAKE_MILLIS = 60000;

	private static PowerManager.WakeLock wakeLock;

	public BackgroundService(String name)
	{
		super(name);
	}

	/**
	 * Takes the wake lock and starts the service, which handles the work on its own thread.
	 */
	public static void enqueueWork(Context context, Class<? extends BackgroundService> serviceClass)
	{
		// The timeout bounds the hold to MAX_WAKE_MILLIS even when onDestroy never runs.
		getLock(context).acquire(MAX_WAKE_MILLIS);
		try
		{
			context.startService(new Intent(context, serviceClass));
		}
		catch (IllegalStateException e)
		{
			// Android 8 and later refuse to start a service while the app is in the background.
			Log.e(TAG, "Could not start " + serviceClass.getName(), e);
			// With no service started, nothing would reach onDestroy, so the lock is released here
			// rather than held until its timeout.
			releaseLock();
		}
	}

	/**
	 * Arms the alarm that sends AlarmReceiver a null action, when forced, when it never fired, or
	 * when it last fired longer ago than the scheduler's period (so it is no longer armed, e.g.
	 * after a reboot or an update).
	 */
	public static void handleAlarm(AlarmScheduler scheduler, Context context, boolean force)
	{
		SharedPreferences preferences = context.getSharedPreferences(ALARM_PREFERENCES, 0);
		long lastAlarm = preferences.getLong(LAST_ALARM, 0);
		long now = System.currentTimeMillis();
		// The check now < lastAlarm catches a clock set back before the last recorded firing,
		// which would otherwise give a negative gap that never exceeds the period.
		if (force || lastAlarm == 0 || now < lastAlarm || now - lastAlarm > scheduler.getAlarmPeriod())
		{
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// FLAG_IMMUTABLE exists from API 23, and before that no flag is passed. The same
			// request code and intent match the earlier PendingIntent for AlarmReceiver.
			int flags = Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), flags);
			scheduler.scheduleAlarm(alarmManager, pendingIntent, context);
		}
	}

	/**
	 * IntentService stops itself once every queued intent is handled, so the work is done here.
	 */
	@Override
	public void onDestroy()
	{
		releaseLock();
		super.onDestroy();
	}

	/**
	 * Synchronized so that two threads cannot create two locks. The PowerManager comes from the
	 * application context rather than the caller's.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context)
	{
		if (wakeLock == null)
		{
			PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "horizoncall:BackgroundService");
			wakeLock.setReferenceCounted(false);
		}
		return wakeLock;
	}

	private static synchronized void releaseLock()
	{
		// A lock that was never taken, or whose timeout has already run out, is left alone.
		if (wakeLock != null && wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}
}
