/*
 * Click handler whose onClick does nothing when its view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	NoOpClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
	}
}
