/*
 * Handles a click on the dial pad's 5 key: plays the activity's 5 tone, then appends '5' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad5Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad5Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone5);
        activity.appendDigit('5');
    }
}
