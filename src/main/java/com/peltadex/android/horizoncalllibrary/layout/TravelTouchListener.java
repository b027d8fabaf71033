/*
 * Gives the travel web view focus on each press or release when it lacks it, and returns false so
 * the view still handles the touch itself for scrolling and taps.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.MotionEvent;
import android.view.View;

class TravelTouchListener implements View.OnTouchListener
{
    final TravelFragment fragment;

    TravelTouchListener(TravelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus())
                {
                    v.requestFocus();
                }
                break;
        }

        return false;
    }
}
