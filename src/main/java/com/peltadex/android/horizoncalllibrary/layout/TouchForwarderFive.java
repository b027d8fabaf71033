/*
 * Forwards every touch to setTouchHighlight on the owning activity and returns false, leaving the
 * event unconsumed for the view's normal handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderFive implements View.OnTouchListener{

  TouchForwarderFive(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
