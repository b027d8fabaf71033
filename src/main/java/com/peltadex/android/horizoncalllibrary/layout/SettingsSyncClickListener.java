/*
 * Starts a manual sync from the settings screen: it spins the synchronize button, rebuilds the
 * contacts, and checks group memberships.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.view.View.OnClickListener;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.GroupMembershipsCheckerTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RebuildContactsTask;

class SettingsSyncClickListener implements OnClickListener {
  final SettingsMainActivity activity;

  SettingsSyncClickListener(SettingsMainActivity settingsMainActivity) {
    activity = settingsMainActivity;
  }

  @Override
  public void onClick(View v) {
    // A tap does nothing while a session is already active, so repeated taps do not start
    // overlapping syncs.
    if (!Session.isActive()) {
      Session.setForeground(true);

      // The spin is started here and is cleared later by SettingsAnimationHandler when that
      // handler gets a message.
      SettingsMainActivity.synchronizeButton.startAnimation(SettingsMainActivity.rotateAnimation);

      // The rebuild runs before the group membership check is set up and started.
      RebuildContactsTask ct = new RebuildContactsTask(true, true);
      ct.runRebuild(new Void[0]);

      GroupMembershipsCheckerTask gc = new GroupMembershipsCheckerTask(
          activity, false);
      gc.checkGroupMemberships(new String[0]);
    }
  }
}
