/*
 * Sets the gestures for the first welcome page: a left swipe or a confirmed single tap shows page
 * two with true, and a right swipe is ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;

import com.peltadex.android.horizoncalllibrary.support.GestureListener;

public class WelcomePageOneGestureListener extends GestureListener {

    final WelcomePageOneFragment fragment;
    
    public WelcomePageOneGestureListener(WelcomePageOneFragment frag)
    {
        this.fragment = frag;
    }
    
    @Override
    public void onSwipeLeft()
    {
        WelcomeActivity.showWelcomeTwo(true);
    }
    
    @Override
    public void onSwipeRight()
    {
      //Do nothing
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // onSingleTapConfirmed fires only once the detector has ruled out a double tap, so page
        // two appears shortly after the touch.
        WelcomeActivity.showWelcomeTwo(true);

        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return super.onSingleTapUp(e);
    }
}
