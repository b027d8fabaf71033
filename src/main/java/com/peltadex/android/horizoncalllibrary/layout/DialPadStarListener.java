/*
 * Handles a click on the dial pad's star key: plays the activity's star tone, then appends '*' to
 * the entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPadStarListener implements View.OnClickListener
{
    final CallActivity activity;

    DialPadStarListener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.toneStar);
        activity.appendDigit('*');
    }
}
