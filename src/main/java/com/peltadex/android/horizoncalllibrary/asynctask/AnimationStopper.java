/*
 * Runnable that RebuildContactsTask posts to the UI thread after a rebuild. It calls
 * SettingsMainActivity.notifyMainHandler and only logs a NoClassDefFoundError if that class cannot
 * be loaded.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.layout.SettingsMainActivity;

class AnimationStopper implements Runnable
{
	final RebuildContactsTask task;
	
	AnimationStopper(RebuildContactsTask instance) 
	{
		this.task = instance;
	}
	
	@Override
	public void run()
	{
		try
		{
			SettingsMainActivity.notifyMainHandler();
		}
		catch(NoClassDefFoundError error)
		{
			Session.logError(RebuildContactsTask.TAG, "Failed to stop animation. " + error);
		}
	}
}
