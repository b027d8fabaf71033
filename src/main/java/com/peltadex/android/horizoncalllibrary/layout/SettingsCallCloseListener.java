/*
 * Click handler that closes the call settings screen by finishing the activity it holds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SettingsCallCloseListener implements View.OnClickListener
{
	final SettingsCallActivity activity;

	SettingsCallCloseListener(SettingsCallActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View v)
	{
		activity.finish();
	}
}
