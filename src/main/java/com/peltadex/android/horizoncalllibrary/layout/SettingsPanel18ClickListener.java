/*
 * Click listener that opens the web client scanner through MainActivity from the settings
 * activity, then clears badge 18.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsPanel18ClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsPanel18ClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    MainActivity.showWebClientScanner(activity);
    activity.hideBadge(18);
  }
}
