package com.peltadex.android.horizoncalllibrary.layout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Updates the web client status label when a settings refresh broadcast arrives.
 */
class CallSettingsRefreshReceiver extends BroadcastReceiver
{
	final SettingsFragment fragment;

	CallSettingsRefreshReceiver(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		//Only refresh on settings refresh broadcasts
		if ("com.horizon-app.refreshSettings".equals(action))
		{
			//Show the web client status only while it is logged in
			if (MessagesActivity.getWebQueueClient() != null &&
					MessagesActivity.getWebQueueClient().isConnected())
			{
				// Only shown while a web client exists and is logged in; INVISIBLE below still
				// keeps its space in the layout.
				SettingsFragment.webClientStatusText.setVisibility(View.VISIBLE);
			}
			else
			{
				SettingsFragment.webClientStatusText.setVisibility(View.INVISIBLE);
			}
		}
	}
}
