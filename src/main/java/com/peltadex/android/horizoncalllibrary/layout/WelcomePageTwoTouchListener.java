/*
 * Passes every touch on the middle welcome page to that fragment's gesture detector and returns
 * the detector's result as whether the touch was consumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class WelcomePageTwoTouchListener implements View.OnTouchListener
{
    final WelcomePageTwoFragment fragment;

    WelcomePageTwoTouchListener(WelcomePageTwoFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return fragment.gestureDetector.onTouchEvent(event);
    }
}
