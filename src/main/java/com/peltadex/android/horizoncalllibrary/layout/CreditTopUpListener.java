/*
 * Click handler that starts the settings fragment's credit top-up flow without clearing any badge.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CreditTopUpListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CreditTopUpListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.CreditTopUp();
	}
}
