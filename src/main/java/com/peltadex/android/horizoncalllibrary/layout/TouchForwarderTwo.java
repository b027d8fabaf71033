/*
 * Sends each touch on the view to setTouchHighlight in the owning activity, returning false so the
 * event still reaches the view's handlers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderTwo implements View.OnTouchListener{

  TouchForwarderTwo(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
