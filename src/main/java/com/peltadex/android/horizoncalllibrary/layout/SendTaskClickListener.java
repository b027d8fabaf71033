/*
 * On click, shows an InputPromptDialog built from the activity, the static instance and both
 * delete labels, then closes the popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SendTaskClickListener implements View.OnClickListener {

  SendTaskClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    new InputPromptDialog(activity,MessagesActivity.instance,MessagesActivity.deleteMessagesLabel, MessagesActivity.deleteAllMessagesLabel).show();
    MessagesActivity.dismissPopupMenu();
  }
}
