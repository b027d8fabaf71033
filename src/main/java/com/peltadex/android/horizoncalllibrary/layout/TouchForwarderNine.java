/*
 * Hands every touch on the view to setTouchHighlight in the owning activity and returns false, so
 * ordinary click handling is not blocked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderNine implements View.OnTouchListener{

  TouchForwarderNine(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
