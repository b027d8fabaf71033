/*
 * Handles a click on the dial pad's 6 key: plays the activity's 6 tone, then appends '6' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad6Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad6Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone6);
        activity.appendDigit('6');
    }
}
