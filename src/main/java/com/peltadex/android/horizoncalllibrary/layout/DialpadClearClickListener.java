/*
 * Handles a short tap on the clear key: it calls DialpadFragment.showOptions and then refreshes
 * the screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DialpadClearClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadClearClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // showOptions runs before updateScreen, so the refresh reflects whatever showOptions
        // changed.
        DialpadFragment.showOptions();
        DialpadFragment.updateScreen();
    }
}
