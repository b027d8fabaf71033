/*
 * On click, clears the static message list's background colour to transparent, starts image
 * picking in the owning activity, then closes the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Color;
import android.view.View;

class BackgroundResetClickListener implements View.OnClickListener {

  BackgroundResetClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    MessagesActivity.messageList.setBackgroundColor(Color.TRANSPARENT);
    activity.pickImage();
    MessagesActivity.dismissPopupMenu();
  }
}
