/*
 * Flips the stored show-sponsor-offers setting on each click by reading the current value and
 * writing its opposite; no view is changed here.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class SponsorOffersToggleListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	SponsorOffersToggleListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		boolean showAdverts = UserSettingsStore.getBoolean(SettingKey.ShowSponsorOffers);
		UserSettingsStore.setBoolean(SettingKey.ShowSponsorOffers, !showAdverts);
	}
}
