/*
 * Click listener that empties the text of ConferenceAddContactActivity's static filter field when
 * tapped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ClearSearchListener implements View.OnClickListener {

    final ConferenceAddContactActivity activity;

    ClearSearchListener(final ConferenceAddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        ConferenceAddContactActivity.filterEdit.setText("");
    }
}
