/*
 * Click listener that opens the support screen through MainActivity from the settings activity,
 * then clears badge 14's neighbour 17.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPanel17ClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsPanel17ClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    MainActivity.showSupportScreen(activity);
    activity.hideBadge(17);
  }
}
