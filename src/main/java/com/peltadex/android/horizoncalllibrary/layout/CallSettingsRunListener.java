/*
 * Click handler that opens the account settings screen through the settings fragment it holds.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsRunListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsRunListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openAccountSettings();
	}
}
