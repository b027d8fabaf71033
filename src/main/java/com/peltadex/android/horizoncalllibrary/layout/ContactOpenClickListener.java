/*
 * Opens a conversation for the activity's static current number on each click, then closes the
 * shared popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactOpenClickListener implements View.OnClickListener {

  ContactOpenClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.openConversation(MessagesActivity.currentNumber);
    MessagesActivity.dismissPopupMenu();
  }
}
