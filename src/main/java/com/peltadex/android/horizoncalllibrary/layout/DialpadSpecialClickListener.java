package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Asks the fragment to dial the current filter text from the tapped view, after flagging a pending
 * keyboard hide.
 */
class DialpadSpecialClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadSpecialClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        // The static flag is set before dialNumber runs, so that call already sees it.
        DialpadFragment.keyboardHidePending = true;
        fragment.dialNumber(DialpadFragment.contactFilter.getFilterText(), view);
    }
}
