/*
 * Turns raw touch gestures into swipe and tap callbacks. Subclasses override onSwipeRight,
 * onSwipeLeft and onTap; the base versions do nothing.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
    @Override
    public boolean onDown(MotionEvent e)
    {
        // Reporting the down event as consumed lets a caller that returns the detector's result
        // from onTouchEvent keep receiving the rest of the gesture, including fling and tap
        // callbacks.
        return true;
    }

    /**
     * A fling counts as a swipe only when it is more horizontal than vertical, moves more than 100
     * pixels and is faster than 100 pixels per second. For example, dx 150, dy 40, vx 300 gives
     * onSwipeRight, dx -150 gives onSwipeLeft, and dx 80 gives nothing. It returns false even
     * after a swipe, so the fling is not reported as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {

        final int SWIPE_MIN_DISTANCE = 100;
        final int SWIPE_THRESHOLD_VELOCITY = 100;

        try
        {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY))
            {
                if (Math.abs(diffX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
                {
                    if (diffX > 0)
                    {
                        onSwipeRight();
                    }
                    else
                    {
                        onSwipeLeft();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    public void onSwipeRight()
    {
        /**
         * This is done in the extended class
         */
    }

    public void onSwipeLeft()
    {
        /**
         * This is done in the extended class
         */
    }
    
    public void onTap(MotionEvent event)
    {
        /**
         * This is done in the extended class
         */        
    }
    
    /**
     * The detector calls this only once a double tap has been ruled out, so onTap never fires for
     * the first half of a double tap.
     */
    @Override  
    public boolean onSingleTapConfirmed(MotionEvent event) 
    {  
        onTap(event);
        return true;  
    }  
}
