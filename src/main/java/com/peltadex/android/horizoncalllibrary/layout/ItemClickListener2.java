/*
 * Click listener that holds one message row's values and hands them, with the clicked view itself,
 * to the adapter's handleMessageClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ItemClickListener2 implements View.OnClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final String name;
    final String number;
    final byte type;
    final int position;
    final int index;
    final boolean loadLocationPdu;
    final String locationPdu;

    /**
     * The selected and extra arguments are kept as loadLocationPdu and locationPdu and passed on
     * in that order.
     */
    ItemClickListener2(MessageCursorAdapter owner, int id, String name, String number, byte type, int position, int index, boolean selected, String extra) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
        this.position = position;
        this.index = index;
        this.loadLocationPdu = selected;
        this.locationPdu = extra;
    }

    @Override
    public void onClick(View v) {
        // Unlike ParentClickListener, the view passed on is the clicked one, not its grandparent.
        this.owner.handleMessageClick(v, this.id, this.name, this.number, this.type, this.position, this.index, this.loadLocationPdu, this.locationPdu);
    }
}
