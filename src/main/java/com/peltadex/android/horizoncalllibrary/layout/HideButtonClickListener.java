/*
 * Click listener that hides the call screen's shared keypad layout with GONE, so the keypad also
 * stops taking up layout space.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class HideButtonClickListener implements View.OnClickListener {
    final CallActivity activity;
    HideButtonClickListener(CallActivity instance) {activity=instance;}

    @Override
    public void onClick(View v) {
        CallActivity.keypadLayout.setVisibility(View.GONE);
    }
}
