/*
 * Click handler that passes the settings screen's static country code field to the activity's
 * SetCountryCode method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsCallCountryCodeListener implements View.OnClickListener
{
	final SettingsCallActivity activity;

	SettingsCallCountryCodeListener(SettingsCallActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.SetCountryCode(SettingsCallActivity.countryCodeEditText);
	}
}
