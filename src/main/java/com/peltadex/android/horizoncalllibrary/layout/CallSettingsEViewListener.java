package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Records analytics code 6 before passing the click to the settings handler.
 */
class CallSettingsEViewListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsEViewListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(6);
		fragment.openSettingsMain(v);
	}
}
