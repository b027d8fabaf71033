/*
 * Each click passes true to showTagPanel when attachmentBar is not VISIBLE and false when it is.
 * Repeated clicks therefore open and close the bar in turn.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowTimedMessageMenuClickListener implements View.OnClickListener {

  ShowTimedMessageMenuClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // The timed-message buttons sit in attachmentBar, which showTagPanel opens and closes.
    activity.showTagPanel(MessagesActivity.attachmentBar.getVisibility() != View.VISIBLE);
  }
}
