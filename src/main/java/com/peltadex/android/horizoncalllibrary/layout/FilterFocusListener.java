/*
 * Focus listener that shows the soft keyboard when the filter view gains focus and hides it when
 * focus is lost, using ConferenceAddContactActivity's static helpers.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FilterFocusListener implements View.OnFocusChangeListener {

   final ConferenceAddContactActivity activity;
    
    FilterFocusListener(final ConferenceAddContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus) {
            ConferenceAddContactActivity.showKeyboard();
        } else {
            ConferenceAddContactActivity.hideKeyboard();
        }
    }
}
