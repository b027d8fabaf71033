/*
 * Click listener that passes the tapped view on to the owning settings fragment's
 * onLinkAccountsClick method, adding no logic of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

class CallActionClickListener implements OnClickListener {
    final SettingsFragment owner;

    CallActionClickListener(SettingsFragment settingsFragment) {
      owner = settingsFragment;
    }

    @Override
    public void onClick(View v) {
      owner.onLinkAccountsClick(v);
    }
  }
