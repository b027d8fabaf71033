/*
 * Calls the activity's setTouchHighlight for each touch and returns false, so the view's own press
 * and click behaviour continues unchanged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderThree implements View.OnTouchListener{

  TouchForwarderThree(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
