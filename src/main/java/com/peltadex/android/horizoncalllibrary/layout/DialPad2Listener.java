/*
 * Handles a click on the dial pad's 2 key: plays the activity's 2 tone, then appends '2' to the
 * entered digits.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialPad2Listener implements View.OnClickListener
{
    final CallActivity activity;

    DialPad2Listener(CallActivity act)
    {
        activity = act;
    }

    @Override
    public void onClick(View view)
    {
        activity.playTone(activity.tone2);
        activity.appendDigit('2');
    }
}
