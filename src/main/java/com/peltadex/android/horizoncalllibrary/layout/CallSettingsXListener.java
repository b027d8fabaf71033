/*
 * Click handler that asks the settings fragment it holds to open its keystore screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsXListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsXListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openKeystore();
	}
}
