/*
 * Click handler that passes the clicked view on to the settings fragment's profile picture picker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.pickProfilePicture(v);
	}
}
