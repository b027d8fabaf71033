/*
 * Handles a click on the dial pad's 8 key: plays the activity's 8 tone, then appends '8' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad8Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad8Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone8);
        activity.appendDigit('8');
    }
}
