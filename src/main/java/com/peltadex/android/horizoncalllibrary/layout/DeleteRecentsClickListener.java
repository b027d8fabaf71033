/*
 * A click calls DialpadFragment's static showRecentsDialog, and that dialog puts the question; the
 * fragment given to the constructor is kept in a field.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Asks the user before the recent calls are cleared.
 */
class DeleteRecentsClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DeleteRecentsClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        DialpadFragment.showRecentsDialog();
    }
}
