/*
 * On click, branches on the static hasSecureSession flag: with it, shows sticker sets and reveals
 * the attach-image button; without it, starts secure mode and removes that button from layout.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ToggleVisibilityClickListener implements View.OnClickListener {

  ToggleVisibilityClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    if(MessagesActivity.hasSecureSession){
      activity.showStickerSets();
      MessagesActivity.attachImageButton.setVisibility(View.VISIBLE);
    }else{
      activity.startSecureMode();
      MessagesActivity.attachImageButton.setVisibility(View.GONE);
    }
    // Runs after either branch so the send button reflects the new mode.
    MessagesActivity.updateSendButtonStyle();
    MessagesActivity.dismissPopupMenu();
  }
}
