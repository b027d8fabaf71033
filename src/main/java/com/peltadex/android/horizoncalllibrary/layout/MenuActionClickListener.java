package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Calls performMenuAction on the owning activity for each click, then closes the shared popup
 * menu.
 */
class MenuActionClickListener implements View.OnClickListener {

  MenuActionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.performMenuAction();
    MessagesActivity.dismissPopupMenu();
  }
}
