/*
 * Click listener that closes the owning settings activity by calling its finish method on every
 * tap.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SettingsFinishClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsFinishClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
