/*
 * Click listener that opens the privacy settings on the owning activity and then clears its badge
 * 13 on every tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPrivacyClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsPrivacyClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.ShowPrivacySettings(v);
    activity.hideBadge(13);
  }
}
