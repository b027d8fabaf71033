package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Hides the dialpad's filter layout when the watched view loses focus; gaining focus leaves the
 * layout as it is.
 */
class DialpadFocusChangeListener implements View.OnFocusChangeListener {

    final DialpadFragment fragment;

    DialpadFocusChangeListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean focused) {
        if (!focused) {
            DialpadFragment.filterLayout.setVisibility(View.GONE);
        }
    }
}
