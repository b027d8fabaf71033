/*
 * Click listener that runs goBack on the owning settings activity and then clears its badge 14.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPanel14ClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsPanel14ClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.goBack();
    activity.hideBadge(14);
  }
}
