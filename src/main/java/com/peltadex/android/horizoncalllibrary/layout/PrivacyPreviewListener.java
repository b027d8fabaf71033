/*
 * Saves the message-preview privacy checkbox as soon as it changes: each check or uncheck writes
 * the new value under SettingKey.ShowMessagePreview in UserSettingsStore. No separate save step
 * exists, so the stored value follows the box directly.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class PrivacyPreviewListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsPrivacyActivity activity;
	
	PrivacyPreviewListener(SettingsPrivacyActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		UserSettingsStore.setBoolean(SettingKey.ShowMessagePreview, isChecked);
	}

}
