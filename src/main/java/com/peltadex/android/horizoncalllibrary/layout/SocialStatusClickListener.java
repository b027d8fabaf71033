/*
 * The clicked view is handed on to editSocialStatus on the fragment given at construction; the
 * listener keeps no state of its own.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the dialog that edits the social status.
 */
class SocialStatusClickListener implements View.OnClickListener {

    final SettingsFragment fragment;

    SocialStatusClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.editSocialStatus(view);
    }
}
