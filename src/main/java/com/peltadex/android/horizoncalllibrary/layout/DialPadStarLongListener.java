/*
 * A long press on the star key plays the star tone and appends '*'. It returns true, which
 * consumes the press so no ordinary click follows.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPadStarLongListener implements View.OnLongClickListener
{
    final CallActivity activity;

    DialPadStarLongListener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public boolean onLongClick(View view)
    {
        activity.playTone(activity.toneStar);
        activity.appendDigit('*');
        return true;
    }
}
