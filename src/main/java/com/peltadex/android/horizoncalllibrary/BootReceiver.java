package com.peltadex.android.horizoncalllibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

public class BootReceiver extends BroadcastReceiver 
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Session.logError("Booter", "Resetting licence check");
			// The licence check is cleared on every boot so it runs again, and then the call
			// service is started.
			UserSettingsStore.setBoolean(SettingKey.LicenceCheckSuccessful, false);
			Intent callIntent = new Intent(context, CallManager.class);
			context.startService(callIntent);
		}
		catch(Exception e)
		{
			MediaStorage.logException("BootReceiver", "Exception", e);
		}
	}
}
