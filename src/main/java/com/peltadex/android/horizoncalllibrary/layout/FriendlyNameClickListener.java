/*
 * A click hands the clicked view to the settings fragment's editFriendlyName, which opens the
 * editing dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the dialog that edits the friendly name.
 */
class FriendlyNameClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    FriendlyNameClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.editFriendlyName(view);
    }
}
