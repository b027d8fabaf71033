/*
 * Routes every touch to setTouchHighlight on the activity and returns false, leaving the event
 * unconsumed so the view handles it as usual.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderSix implements View.OnTouchListener{

  TouchForwarderSix(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
