/*
 * A tap calls openGiftCentre on the settings fragment that the listener was built with.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the gift centre when tapped.
 */
class GiftCentreRowClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	GiftCentreRowClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openGiftCentre();
	}
}
