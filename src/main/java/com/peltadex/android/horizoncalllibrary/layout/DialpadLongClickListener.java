package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A long press toggles the dialpad's search mode and consumes the press, so no short-click handler
 * runs after it.
 */
class DialpadLongClickListener implements View.OnLongClickListener {

    final DialpadFragment fragment;

    DialpadLongClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        DialpadFragment.toggleSearch();
        return true;
    }
}
