/*
 * A tap starts LinkSimActivity through the settings fragment, and the intent is built with the
 * tapped view's context.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

/**
 * The link-SIM row: opens the SIM linking screen when tapped.
 */
class LinkSimRowClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	LinkSimRowClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.startActivity(new Intent(v.getContext(), LinkSimActivity.class));
	}
}
