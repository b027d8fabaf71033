/*
 * Handles a click on the dial pad's 0 key: plays the activity's 0 tone, then appends '0' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad0Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad0Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone0);
        activity.appendDigit('0');
    }
}
