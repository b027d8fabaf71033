/*
 * Click listener that opens the recordings settings on the owning activity and then clears its
 * badge 16 on every tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsRecordingsClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsRecordingsClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.ShowRecordingsSettings(v);
    activity.hideBadge(16);
  }
}
