/*
 * Passes a click on to the activity's Activate method, along with the view that was clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ActivateClickListener implements View.OnClickListener {
    final ReregisterActivity activity;

    ActivateClickListener(final ReregisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.Activate(v);
    }
}
