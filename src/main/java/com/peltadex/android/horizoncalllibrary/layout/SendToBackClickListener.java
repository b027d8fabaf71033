/*
 * Click listener that sets the shared backPressed flag, then moves the whole task to the
 * background; passing true allows this from any activity in the task.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class SendToBackClickListener implements View.OnClickListener {
    final CallActivity activity;
    SendToBackClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        CallActivity.backPressed=true;
        activity.moveTaskToBack(true);
    }
}
