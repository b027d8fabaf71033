/*
 * Handles a click on the dial pad's 9 key: plays the activity's 9 tone, then appends '9' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad9Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad9Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone9);
        activity.appendDigit('9');
    }
}
