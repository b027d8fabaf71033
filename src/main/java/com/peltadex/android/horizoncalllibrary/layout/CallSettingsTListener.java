/*
 * Click handler that asks the settings fragment it holds to open its share option.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsTListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsTListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openShare();
	}
}
