/*
 * Calls toggleNotifications on the owning activity for each click, then closes the shared popup
 * menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleNotificationsClickListener implements View.OnClickListener {

  ToggleNotificationsClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.toggleNotifications();
    MessagesActivity.dismissPopupMenu();
  }
}
