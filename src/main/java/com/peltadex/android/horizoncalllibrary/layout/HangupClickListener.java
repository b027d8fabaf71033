/*
 * Click listener that forwards every click to the stored activity's endCallAndAd, ignoring which
 * view was tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HangupClickListener implements View.OnClickListener {
    final CallActivity activity;
    HangupClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        activity.endCallAndAd();
    }
}
