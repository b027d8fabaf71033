/*
 * captureImage runs on the held activity before the static dismissPopupMenu, so the menu closes
 * after the camera has been asked for.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Takes a picture with the camera to send in this conversation, then closes the options menu.
 */
class SendMyPictureOptionClickListener implements View.OnClickListener {

  SendMyPictureOptionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.captureImage();
    MessagesActivity.dismissPopupMenu();
  }
}
