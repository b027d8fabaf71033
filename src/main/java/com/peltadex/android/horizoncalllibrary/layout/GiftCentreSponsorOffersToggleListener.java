/*
 * Flips the stored ShowSponsorOffers user setting on each click; the clicked view is not read and
 * this listener changes nothing on screen itself.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class GiftCentreSponsorOffersToggleListener implements View.OnClickListener
{
	final GiftCentreActivity activity;
	GiftCentreSponsorOffersToggleListener(GiftCentreActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
		// The current value is read first so its negation can be written back, e.g. a stored true
		// becomes false.
		boolean showsponsors = UserSettingsStore.getBoolean(SettingKey.ShowSponsorOffers);
		
		UserSettingsStore.setBoolean(SettingKey.ShowSponsorOffers, !showsponsors);
    }
}
