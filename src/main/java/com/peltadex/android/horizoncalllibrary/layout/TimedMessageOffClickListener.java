/*
 * Calls setMessageTtl on the held activity with zero and an empty label. This is the same method
 * the 15- and 30-second buttons use.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class TimedMessageOffClickListener implements View.OnClickListener {

  TimedMessageOffClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    // A zero TTL turns timed messages off and restores the untimed send style.
    activity.setMessageTtl(0, "");
  }
}
