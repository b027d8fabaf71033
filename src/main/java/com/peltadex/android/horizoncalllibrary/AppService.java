package com.peltadex.android.horizoncalllibrary;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

/**
 * Periodic keep-alive service that restarts registration and the screen watcher when they are
 * needed.
 */
public class AppService extends BackgroundService 
{	
	/**
	 * Static flag that other code can read to see whether the service is running. It is set on
	 * every start command and cleared on destroy.
	 */
	public static boolean running = false;
	public static final String TAG = AppService.class.getName();
	
	public AppService()
	{
		super("AppService");
	}
	
	@Override
	public void onDestroy()
	{
		running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		running = true;
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		try
		{
			// The registration thread is only restarted when push notifications are off.
			if(!CallManager.isRegistrationRunning() && !UserSettingsStore.getBoolean(SettingKey.PushNotificationsEnabled))
			{
				Session.logError(TAG,"RegisterThread was down. Restarting...");
	        	CallManager.startRegistrationThread();
			}
			if(UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging))
			{
				PowerManager pmanager = (PowerManager)getSystemService(Context.POWER_SERVICE);
				int timeSeconds = this.getResources().getInteger(IntegerResources.Preference_Alarm_Interval);
				ScreenWatcher watcher = ScreenWatcher.getInstance(pmanager, timeSeconds);
				watcher.start();
			}
		}
		catch(Exception e)
		{
			// All failures are logged here so that one bad run does not stop later runs.
			MediaStorage.logException(TAG,"Exception during Ping()", e);
		}		
	}
}
