package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Passes the current filter text and the tapped view to the fragment's addContact, so the dialed
 * text becomes the input for a new contact.
 */
class DialpadLookupClickListener implements View.OnClickListener {

    final DialpadFragment fragment;

    DialpadLookupClickListener(DialpadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        fragment.addContact(DialpadFragment.contactFilter.getFilterText(), view);
    }
}
