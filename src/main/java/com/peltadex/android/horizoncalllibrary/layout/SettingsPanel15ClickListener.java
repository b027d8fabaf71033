/*
 * Click listener that runs goHome on the owning settings activity and then clears its badge 15.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPanel15ClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsPanel15ClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.goHome();
    activity.hideBadge(15);
  }
}
