package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * On a long press, asks the owning adapter to show its delete menu for one contact, along with the
 * checked flag captured when the listener was built.
 */
class ContactLongClickListener3 implements View.OnLongClickListener {

    final AdvertListAdapter owner;
    final long contactId;
    final boolean checked;

    ContactLongClickListener3(AdvertListAdapter owner, long contactId, boolean checked) {
        this.owner = owner;
        this.contactId = contactId;
        this.checked = checked;
    }

    @Override
    public boolean onLongClick(View view) {
        owner.showDeleteMenu(contactId, checked);
        // Returning false leaves the long press unconsumed, so the view may still treat it as an
        // ordinary click.
        return false;
    }
}
