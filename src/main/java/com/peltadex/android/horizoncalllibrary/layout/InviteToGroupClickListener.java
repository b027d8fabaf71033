/*
 * Holds the messages screen it was made for and, on each tap, has that screen show its group
 * invite dialog; one instance can serve several views.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the dialog that adds a member to the current group; used by both the invite button and
 * its label.
 */
class InviteToGroupClickListener implements View.OnClickListener {

  InviteToGroupClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.showGroupInviteDialog();
  }
}
