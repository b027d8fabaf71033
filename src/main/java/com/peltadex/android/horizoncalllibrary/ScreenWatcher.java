package com.peltadex.android.horizoncalllibrary;

import android.os.Build;
import android.os.PowerManager;

import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * Repeatedly runs client routing for the app users on a background thread
 * until the screen has stayed off long enough
 */
public class ScreenWatcher implements Runnable
{
	private static ScreenWatcher instance;
	private static final Object LOCK = new Object();
	private volatile boolean running = false;
	private PowerManager powerManager;
	private int pollIntervalMs; 
	private ScreenWatcher(){}
	/**
	 * Returns the monitor instance.  
	 * 
	 * Also refreshes the power manager and polling interval
	 * setting
	 */
	public final static ScreenWatcher getInstance(final PowerManager _powerManager, final int _pollIntervalMs)
	{
		if(instance == null)
		{
			instance = new ScreenWatcher();
		}
		
		instance.powerManager = _powerManager;
		instance.pollIntervalMs = _pollIntervalMs;
		
		return instance;
	}
	/**
	 * Launches the client routing task (if not already running)
	 */
	public void start()
	{
		synchronized(LOCK)
		{
			if(!running)
			{
				running = true;
				// Each start makes a new single-thread executor; the running flag keeps to one
				// task at a time.
				Executors.newSingleThreadExecutor().execute(this);
			}
		}
	}
	@Override
	public void run()
	{
		try
		{
			List<String> appUsers = Session.getAppUsers();
			int trailingIdleScreenCount = 0;
			// Idle loop count before stopping: a 3000 ms interval gives 3 * 10 = 30 loops of about
			// one second each.
			int maxTrailingIdleScreenCount = (pollIntervalMs/1000) * 10;
			// With no app users the task ends at once and nothing is sent.
			if(appUsers.size() > 0)
			{
				boolean isCurrentlyScreenOn = false;
				while(true)
				{
					for(String appUser : appUsers) 
					{
						ClientRouting.runTask(new MessageBroker(appUser));
					}
					Thread.sleep(1000);
					// The user list is reloaded each loop so users added later are routed too.
					appUsers = Session.getAppUsers();
					if(powerManager != null)
					{
						// isInteractive is used from KITKAT_WATCH on; older versions use
						// isScreenOn.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
						{
							isCurrentlyScreenOn = powerManager.isInteractive();
						}
						else
						{
							isCurrentlyScreenOn = powerManager.isScreenOn();
						}
					}
					// Without a power manager the screen counts as off, so the loop stops after
					// the idle limit.
					if(!isCurrentlyScreenOn)
					{
						//  No need to continuously issue additional messages when the screen is turned off....
						if(++trailingIdleScreenCount >= maxTrailingIdleScreenCount)
						{
							break;
						}
					}
				}
			} 
		}
		catch (Exception e)
		{
		}
		finally
		{
			// Clears the flag however the loop ends so start() can launch the task again.
			synchronized(LOCK)
			{
				running = false;
			}
		}
	}
}
