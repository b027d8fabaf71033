/*
 * Forwards the clicked view to openSettingsMain on the held fragment after hideBadge is called
 * with 6. Both calls always run, in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Records analytics code 6 before passing the click to the settings handler.
 */
class SettingsRowClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	SettingsRowClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(6);
		fragment.openSettingsMain(v);
	}
}
