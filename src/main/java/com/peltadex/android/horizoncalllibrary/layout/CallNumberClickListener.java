/*
 * Popup menu listener that passes its contact id, as a string, to MessagesActivity.addToContacts
 * and then closes the adapter's popup menu.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class CallNumberClickListener implements View.OnClickListener {
    final MessageCursorAdapter owner;
    final long contactId;

    CallNumberClickListener(MessageCursorAdapter owner, long contactId) {
        this.owner = owner;
        this.contactId = contactId;
    }

    @Override
    public void onClick(View v) {
        MessagesActivity.addToContacts(String.valueOf(this.contactId), MessagesActivity.instance);
        this.owner.popupMenu.close();
    }
}
