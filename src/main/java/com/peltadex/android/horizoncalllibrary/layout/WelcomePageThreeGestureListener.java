/*
 * Sets the gestures for the last welcome page: a left swipe or a confirmed single tap ends the
 * welcome flow, and a right swipe goes back to page two, passing false.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;

import com.peltadex.android.horizoncalllibrary.support.GestureListener;

public class WelcomePageThreeGestureListener extends GestureListener
{
    final WelcomePageThreeFragment fragment;
    
    public WelcomePageThreeGestureListener(WelcomePageThreeFragment frag)
    {
        this.fragment = frag;
    }
    
    @Override
    public void onSwipeLeft()
    {
        WelcomeActivity.finishWelcome();
    }
    
    @Override
    public void onSwipeRight()
    {
        WelcomeActivity.showWelcomeTwo(false);
    }
    
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        WelcomeActivity.finishWelcome();
        
        return true;
    }
}
