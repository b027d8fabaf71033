/*
 * Click handler that refreshes the main activity's display through its static refresh method.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MainUpdateListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	MainUpdateListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		MainActivity.refreshDisplay();
	}
}
