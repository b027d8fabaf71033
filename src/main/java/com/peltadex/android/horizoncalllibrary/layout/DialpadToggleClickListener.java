package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Switches the call list between missed calls and all calls, according to the state of the static
 * missedToggle at tap time.
 */
class DialpadToggleClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadToggleClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (DialpadFragment.missedToggle.isChecked()) {
            DialpadFragment.showMissedCalls();
        }
        else {
            DialpadFragment.showAllCalls();
        }
    }
}
