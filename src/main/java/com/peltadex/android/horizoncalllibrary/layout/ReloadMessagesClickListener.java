/*
 * Reloads the messages through the static MessagesActivity.reloadMessages on each click, then
 * closes the shared popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ReloadMessagesClickListener implements View.OnClickListener {

  ReloadMessagesClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    MessagesActivity.reloadMessages();
    MessagesActivity.dismissPopupMenu();
  }
}
