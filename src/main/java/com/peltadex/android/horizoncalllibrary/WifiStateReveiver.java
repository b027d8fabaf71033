package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public class WifiStateReveiver extends BroadcastReceiver 
{
	private static final String TAG = WifiStateReveiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every Wi-Fi state broadcast refreshes the main screen's network state and connection.
		Session.logError(TAG, "Wifi state change detected.");
		MainActivity.refreshConnection();
		MainActivity.refreshConnection();
	}
}
