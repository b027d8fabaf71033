/*
 * Binds one popup menu entry to the owning MessagesActivity, whose current contact is acted on
 * each time the entry is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DetailsClickListener implements View.OnClickListener {

  DetailsClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // Adds the contact, then closes the popup menu.
    activity.addCurrentContact();
    MessagesActivity.dismissPopupMenu();
  }
}
