/*
 * Passes each touch event to the activity's setTouchHighlight and returns false, which keeps the
 * event available to the view's own handlers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarderOne implements View.OnTouchListener{

  TouchForwarderOne(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.setTouchHighlight(v, event);
    return false;
  }
}
