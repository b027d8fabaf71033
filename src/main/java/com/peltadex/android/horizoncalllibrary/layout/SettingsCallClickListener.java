/*
 * Click listener that opens the call settings on the owning activity and then clears its badge 12.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsCallClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsCallClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.ShowCallSettings(v);
    activity.hideBadge(12);
  }
}
