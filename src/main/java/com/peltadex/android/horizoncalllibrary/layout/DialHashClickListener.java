/*
 * Click listener that, only while a Session is initialized, appends the activity's starDigit and
 * then '#' through appendDigit; otherwise a click does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class DialHashClickListener implements View.OnClickListener {
    final CallActivity activity;
    DialHashClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        if (Session.isInitialized()) {
            activity.appendDigit(activity.starDigit);
            activity.appendDigit('#');
        }
    }
}
