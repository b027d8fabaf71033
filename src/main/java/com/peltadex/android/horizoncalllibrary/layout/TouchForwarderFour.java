/*
 * Sends each touch event to the activity's setTouchHighlight, then returns false so the view still
 * processes its own presses and clicks.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderFour implements View.OnTouchListener{

  TouchForwarderFour(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
