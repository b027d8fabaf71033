/*
 * Click listener that opens the conference users screen, sending in ExtraIsLineCall whether the
 * call task's code equals 1; the intent's context comes from activityRef, while the stored
 * activity starts it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.Intent;
import android.view.View;

class ConferenceUsersClickListener implements View.OnClickListener {
    final CallActivity activity;
    ConferenceUsersClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        boolean isLineCall = CallActivity.callTask.getCallCode() == 1;
        Intent intent = new Intent(CallActivity.activityRef.get(), ConferenceUsersActivity.class);
        intent.putExtra("ExtraIsLineCall", isLineCall);
        activity.startActivity(intent);
    }
}
