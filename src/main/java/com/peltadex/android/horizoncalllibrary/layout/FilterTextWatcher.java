/*
 * Watches the conference contact filter text, and reacts only in onTextChanged. Unless a reload is
 * pending, each change marks the contacts as loaded, shows the clear-search button only for
 * non-empty text, and asks the activity to schedule a filter run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FilterTextWatcher implements TextWatcher {

    final ConferenceAddContactActivity activity;

    FilterTextWatcher(final ConferenceAddContactActivity conferenceAddContactActivity) {
        this.activity = conferenceAddContactActivity;
    }

    @Override
    public void afterTextChanged(final Editable s) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start,
            final int before, final int count) {
        // A pending reload absorbs exactly one text change: the flag is cleared and that change
        // causes no filtering and no button update.
        if (!ConferenceAddContactActivity.reloadPending) {

            ConferenceAddContactActivity.contactsLoaded = true;
            // Example: deleting the last character gives a length of 0, which hides the clear
            // button.
            if (s.toString().length() == 0) {
                ConferenceAddContactActivity.clearSearchButton
                        .setVisibility(View.GONE);
            } else {
                ConferenceAddContactActivity.clearSearchButton
                        .setVisibility(View.VISIBLE);
            }
            this.activity.scheduleFilter();
        } else {
            ConferenceAddContactActivity.reloadPending = false;
        }
    }
}
