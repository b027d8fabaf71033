/*
 * pickImage runs on the held activity before the static dismissPopupMenu, so the menu closes after
 * the gallery pick has been asked for.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Picks a picture from the gallery to send to the group, then closes the options menu.
 */
class SendGroupPictureOptionClickListener implements View.OnClickListener {

  SendGroupPictureOptionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.pickImage();
    MessagesActivity.dismissPopupMenu();
  }
}
