/*
 * Click listener that passes a tap on to the static customProgressMediaToggle through callOnClick,
 * so that toggle's own click listener runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class SecondProxyClickListener implements OnClickListener {
  final SettingsFragment owner;

  SecondProxyClickListener(SettingsFragment settingsFragment) {
    owner = settingsFragment;
  }

  @Override
  public void onClick(View v) {
    SettingsFragment.customProgressMediaToggle.callOnClick();
  }
}
