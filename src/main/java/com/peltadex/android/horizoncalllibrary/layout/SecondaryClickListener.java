/*
 * Click listener that calls the activity's resumeVideoState on every click, ignoring which view
 * was tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SecondaryClickListener implements View.OnClickListener {
    final CallActivity activity;
    SecondaryClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        activity.resumeVideoState();
    }
}
