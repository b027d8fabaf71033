/*
 * Click handler that asks the call settings activity to fetch the GPS position.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsCallGpsListener implements View.OnClickListener
{
	final SettingsCallActivity activity;

	SettingsCallGpsListener(SettingsCallActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.GetGPS();
	}
}
