package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the sticker screen when tapped.
 */
class CallSettingsVListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsVListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openStickers();
	}
}
