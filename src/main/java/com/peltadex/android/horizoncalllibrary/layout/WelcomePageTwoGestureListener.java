/*
 * Sets the gestures for the middle welcome page: a left swipe or a confirmed single tap shows page
 * three with true, and a right swipe returns to page one with false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;

import com.peltadex.android.horizoncalllibrary.support.GestureListener;

public class WelcomePageTwoGestureListener extends GestureListener {

    final WelcomePageTwoFragment fragment;
    
    public WelcomePageTwoGestureListener(WelcomePageTwoFragment frag)
    {
        this.fragment = frag;
    }
    
    @Override
    public void onSwipeLeft()
    {
        WelcomeActivity.showWelcomeThree(true);
    }
    
    @Override
    public void onSwipeRight()
    {
        WelcomeActivity.showWelcomeOne(false);
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        WelcomeActivity.showWelcomeThree(true);
        
        return true;
    }
}
