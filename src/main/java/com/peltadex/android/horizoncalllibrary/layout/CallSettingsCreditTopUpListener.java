/*
 * Click handler that clears badge 2 on the settings fragment, then starts the fragment's credit
 * top-up flow.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallSettingsCreditTopUpListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CallSettingsCreditTopUpListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(2);
		fragment.CreditTopUp();
	}
}
