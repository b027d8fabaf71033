/*
 * The click does not go through the fragment held in the field: toggleKeypad is called on the
 * DialpadFragment class itself, and the clicked view is never read.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A tap below the recent calls shows or hides the keypad.
 */
class RecentsFooterClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    RecentsFooterClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DialpadFragment.toggleKeypad();
    }
}
