/*
 * Handler that stops the spin on the static synchronizeButton when it handles any message, the
 * spin that SettingsSyncClickListener starts.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class SettingsAnimationHandler extends Handler {

  @Override
  public void handleMessage(Message message) {
    // The check for null lets a message arrive safely before the button exists.
    if (SettingsMainActivity.synchronizeButton != null) {
      SettingsMainActivity.synchronizeButton.clearAnimation();
    }
  }
}
