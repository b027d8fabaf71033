/*
 * Click listener that calls the call screen's static showPrompt on every click, ignoring the
 * clicked view.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class EndCallClickListener implements View.OnClickListener {
    final CallActivity activity;
    EndCallClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        CallActivity.showPrompt();
    }
}
