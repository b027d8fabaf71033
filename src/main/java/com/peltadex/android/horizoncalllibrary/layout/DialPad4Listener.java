/*
 * Handles a click on the dial pad's 4 key: plays the activity's 4 tone, then appends '4' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad4Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad4Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone4);
        activity.appendDigit('4');
    }
}
