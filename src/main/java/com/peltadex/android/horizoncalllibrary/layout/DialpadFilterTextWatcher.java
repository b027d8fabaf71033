/*
 * Once an edit is complete, the box's whole text is stored as DialpadFragment's static number
 * filter and the recent calls are reloaded.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The text typed in the search field filters the recent calls by number.
 */
class DialpadFilterTextWatcher implements TextWatcher {

    final DialpadFragment fragment;

    DialpadFilterTextWatcher(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filter is stored before loadRecents so the reload reads the new text; an emptied box
        // stores an empty string.
        DialpadFragment.numberFilter = s.toString();
        DialpadFragment.loadRecents();
    }
}
