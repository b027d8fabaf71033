/*
 * Handles a click on the dial pad's 7 key: plays the activity's 7 tone, then appends '7' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad7Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad7Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone7);
        activity.appendDigit('7');
    }
}
