package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the gift centre when tapped.
 */
class CallSettingsYListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsYListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openGiftCentre();
	}
}
