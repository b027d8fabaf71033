/*
 * Click listener that calls the activity's eraseDigit on every click, ignoring which view was
 * tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MainButtonClickListener implements View.OnClickListener {
    final CallActivity activity;
    MainButtonClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        activity.eraseDigit();
    }
}
