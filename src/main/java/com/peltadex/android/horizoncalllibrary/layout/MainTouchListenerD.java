/*
 * Touch listener that passes each touch event to the main activity's handleTouch, then returns
 * false so the view's own touch handling still runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class MainTouchListenerD implements View.OnTouchListener
{
   final MainActivity activity;

   MainTouchListenerD(final MainActivity a)
   {
      super();
      this.activity = a;
   }

   @Override
   public boolean onTouch(final View v, final MotionEvent event)
   {
      this.activity.handleTouch(v, event);
      return false;
   }
}
