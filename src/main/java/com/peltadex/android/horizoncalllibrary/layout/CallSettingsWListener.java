/*
 * Click handler that asks the settings fragment it holds to open its settings screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsWListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsWListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openSettings();
	}
}
