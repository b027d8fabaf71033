/*
 * Passes each touch on the view to the activity's setTouchHighlight and returns false, so the
 * view's own press and click handling still runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderEight implements View.OnTouchListener{

  TouchForwarderEight(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
