package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-arms the interval alarm from a resource value and runs the scheduled work when it fires.
 */
public class AlarmReceiver extends BroadcastReceiver 
{
	private final static String TAG = AlarmReceiver.class.getName();
	
	private AlarmScheduler createAlarm(Context context)
	{
		int interval = context.getResources().getInteger(IntegerResources.Preference_Alarm_Interval);
		return new IntervalAlarmScheduler(interval);
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmScheduler scheduler = createAlarm(context);
		Session.logError(TAG,"Running AlarmReceiver");
		if(scheduler != null)
		{
			// A null action marks the alarm firing itself. Here the fire time is recorded before
			// the work runs, while a named action goes to the service's alarm handling instead.
			if(intent.getAction() == null)
			{
				context.getSharedPreferences("com.peltadex.android.horizoncall.AlarmService", 0).edit().putLong("LastAlarm", System.currentTimeMillis()).commit();
				scheduler.runWork(context);
			}
			else
			{
				BackgroundService.handleAlarm(scheduler, context, true);
			}
		}
		
	}
}
