/*
 * Click listener that closes the privacy settings activity by calling its finish method on every
 * tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class PrivacyCloseClickListener implements OnClickListener {
  final SettingsPrivacyActivity activity;

  PrivacyCloseClickListener(SettingsPrivacyActivity settingsPrivacyActivity) {
    activity = settingsPrivacyActivity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
