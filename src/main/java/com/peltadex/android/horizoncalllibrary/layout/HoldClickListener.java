/*
 * Click listener that forwards every click to the activity's openMessagesAfterCall, ignoring which
 * view was tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HoldClickListener implements View.OnClickListener {
    final CallActivity activity;
    HoldClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) { activity.openMessagesAfterCall();}
}
