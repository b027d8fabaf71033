/*
 * Click handler that clears badge 4 on the settings fragment and then opens the bundles screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsSListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsSListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(4);
		fragment.openBundles();
	}
}
