/*
 * Click listener that calls the activity's showKeypad on every click, ignoring which view was
 * tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SpeakerClickListener implements View.OnClickListener {
    final CallActivity activity;
    SpeakerClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        activity.showKeypad();
    }
}
