/*
 * Forwards every click on the view it is attached to into the popup activity's onPresentClicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertPopupClickListener implements View.OnClickListener {
    final AdvertPopupActivity activity;

    AdvertPopupClickListener(AdvertPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onPresentClicked();
    }
}
