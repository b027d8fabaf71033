/*
 * Click listener that finishes the conference add-contact activity and returns to the previous
 * screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ConferenceBackListener implements View.OnClickListener {
    final ConferenceAddContactActivity activity;

    ConferenceBackListener(final ConferenceAddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {

        this.activity.finish();
    }
}
