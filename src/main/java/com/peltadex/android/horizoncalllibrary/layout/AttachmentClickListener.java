/*
 * Calls toggleSpeakerphone on the owning MessagesActivity for each click, then closes the shared
 * popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AttachmentClickListener implements View.OnClickListener {

  AttachmentClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.toggleSpeakerphone();
    MessagesActivity.dismissPopupMenu();
  }
}
