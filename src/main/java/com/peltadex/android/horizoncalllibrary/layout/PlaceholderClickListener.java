/*
 * Click handler with an empty onClick, so clicking its view has no effect.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class PlaceholderClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	PlaceholderClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
	}
}
