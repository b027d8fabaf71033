/*
 * Click handler that opens the settings fragment's gift centre dialog when its view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsQListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsQListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.openGiftCentreDialog();
	}
}
