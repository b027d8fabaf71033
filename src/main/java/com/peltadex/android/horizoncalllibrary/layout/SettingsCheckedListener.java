package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * Saves each settings toggle under its matching setting key, chosen by the id of the button that
 * changed.
 */
class SettingsCheckedListener implements CompoundButton.OnCheckedChangeListener{

	final MoreActivity activity;

	SettingsCheckedListener(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView,
			final boolean isChecked) {

		// Nothing is saved while Session.isInitialized() returns true; changes only persist when
		// it returns false.
		if (Session.isInitialized())
			return;

		final int buttonId = buttonView.getId();
		// An id that matches no branch is ignored.
		if (buttonId == ViewIds.toggleButtonHideKeyboardOnSendMessage)
			UserSettingsStore.setBoolean(SettingKey.HideKeyboardOnSendMessage, isChecked);
		else if (buttonId == ViewIds.toggleButtonCaptureSMS)
			UserSettingsStore.setBoolean(SettingKey.CaptureSMS, isChecked);
		else if (buttonId == ViewIds.toggleButtonShowMessagePreview)
			UserSettingsStore.setBoolean(SettingKey.ShowMessagePreview, isChecked);
		else if (buttonId == ViewIds.toggleButtonShowSponsors)
			UserSettingsStore.setBoolean(SettingKey.ShowSponsorOffers, isChecked);
		else if (buttonId == ViewIds.toggleButtonSendTypingStatus)
			UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeen, isChecked);
		else if (buttonId == ViewIds.toggleButtonShareOnlineStatus)
			UserSettingsStore.setBoolean(SettingKey.ShareOnlineStatus, isChecked);
		else if (buttonId == ViewIds.toggleButtonAutoQualityAdjustment)
			UserSettingsStore.setBoolean(SettingKey.EnableAutomaticQualitySwitching, isChecked);
	}

}
