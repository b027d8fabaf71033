package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Asks for a payout to the stored PayPal address.
 */
class PayPalAddressClickListener implements View.OnClickListener{

	final MynerMainActivity activity;
	PayPalAddressClickListener(final MynerMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.requestPayout(UserSettingsStore.getString(SettingKey.MynerPayPalAddress));
	}

}
