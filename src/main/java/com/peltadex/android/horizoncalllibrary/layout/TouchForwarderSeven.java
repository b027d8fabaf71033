/*
 * Forwards touches to the owning activity's setTouchHighlight and returns false, so the touched
 * view still receives its normal press and click handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderSeven implements View.OnTouchListener{

  TouchForwarderSeven(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
