/*
 * The number reference is fixed when the listener is built. openContact is a static call on
 * MessagesActivity, and the adapter's popup menu is closed only after it returns.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Menu action that opens the contact of the message's number, then closes the popup.
 */
class ViewContactListener implements View.OnClickListener {

    final MessageCursorAdapter owner;
    final String reference;

    ViewContactListener(MessageCursorAdapter owner, String reference) {
        this.owner = owner;
        this.reference = reference;
    }

    @Override
    public void onClick(View v) {
        MessagesActivity.openContact(this.reference);
        this.owner.popupMenu.close();
    }
}
