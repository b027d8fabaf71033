package com.peltadex.android.horizoncalllibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Handler for a given looper that carries an activity reference set by the caller.
 */
public class ActivityHandler extends Handler 
{      
	public Activity activity;
	
	public ActivityHandler(Looper looper)
	{
		super(looper);
	}
}
