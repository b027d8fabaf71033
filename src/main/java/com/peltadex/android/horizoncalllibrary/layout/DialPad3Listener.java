/*
 * Handles a click on the dial pad's 3 key: plays the activity's 3 tone, then appends '3' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad3Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad3Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone3);
        activity.appendDigit('3');
    }
}
