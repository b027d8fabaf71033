package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A tap on the view this is attached to reloads the recent-calls list through
 * DialpadFragment.loadRecents.
 */
class DialpadClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DialpadFragment.loadRecents();
    }
}
