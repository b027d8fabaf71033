/*
 * Click listener that hands the tapped view to the owning settings fragment's openSubscriptions
 * method and does nothing else itself.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class ActivityClickListener implements OnClickListener {

  final SettingsFragment owner;

  ActivityClickListener(SettingsFragment settingsFragment) {
    owner = settingsFragment;
  }

  @Override
  public void onClick(View v) {
    owner.openSubscriptions(v);
  }
}
