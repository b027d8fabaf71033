/*
 * Passes every touch on the first welcome page to that fragment's gesture detector and returns the
 * detector's result as whether the touch was consumed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class WelcomePageOneTouchListener implements View.OnTouchListener
{
    final WelcomePageOneFragment fragment;

    WelcomePageOneTouchListener(WelcomePageOneFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        return fragment.gestureDetector.onTouchEvent(event);
    }

}
