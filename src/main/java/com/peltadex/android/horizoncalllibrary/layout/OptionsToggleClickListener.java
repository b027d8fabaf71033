/*
 * Keeps the SettingsFragment it was built with and forwards every click to it: hideBadge is called
 * with 1 first, then toggleOptions, always in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Records analytics code 1 before toggling the options panel.
 */
class OptionsToggleClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	OptionsToggleClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(1);
		fragment.toggleOptions();
	}
}
