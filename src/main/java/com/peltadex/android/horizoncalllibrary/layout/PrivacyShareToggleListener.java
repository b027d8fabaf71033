/*
 * Saves the state of the privacy toggle straight to the user settings store each time it changes.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

class PrivacyShareToggleListener implements OnCheckedChangeListener {
  final SettingsPrivacyActivity activity;

  PrivacyShareToggleListener(SettingsPrivacyActivity settingsPrivacyActivity) {
    activity = settingsPrivacyActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The checked state is stored as is, with no inversion: checked means the online status is
    // shared.
    UserSettingsStore.setBoolean(SettingKey.ShareOnlineStatus, isChecked);
  }
}
