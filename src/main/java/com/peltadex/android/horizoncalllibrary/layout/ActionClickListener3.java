/*
 * Popup menu action listener that forwards its stored number, type, label and index to the
 * adapter's forwardMessage.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ActionClickListener3 implements View.OnClickListener {
    final MessageCursorAdapter owner;
    final String number;
    final byte type;
    final String label;
    final int index;

    ActionClickListener3(MessageCursorAdapter owner, String number, byte type, String label, int index) {
        this.owner = owner;
        this.number = number;
        this.type = type;
        this.label = label;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        this.owner.forwardMessage(this.number, this.type, this.label, this.index);
        // The popup is closed only after forwardMessage returns.
        this.owner.popupMenu.close();
    }
}
