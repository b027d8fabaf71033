package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * A long press on clear plays the clear tone, empties the filter text and leaves search mode.
 */
class DialpadClearLongClickListener implements View.OnLongClickListener {

    final DialpadFragment fragment;

    DialpadClearLongClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        MainActivity.playDialTone(MainActivity.TONE_CLEAR);
        DialpadFragment.contactFilter.setFilterText("");
        DialpadFragment.exitSearchMode();
        // Returning true consumes the long press, so the short-tap clear handler does not also
        // run.
        return true;
    }
}
