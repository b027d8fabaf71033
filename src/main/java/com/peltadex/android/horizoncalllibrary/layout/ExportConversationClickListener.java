/*
 * On each click, asks the owning activity to save the current conversation to a file, then closes
 * the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ExportConversationClickListener implements View.OnClickListener {

  ExportConversationClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.saveConversationToFile();
    MessagesActivity.dismissPopupMenu();
  }
}
