/*
 * Long-click listener that shows the adapter's message menu with the id, text, flags, position,
 * name and number stored for its row.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ItemLongClickCopyListener implements View.OnLongClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final String text;
    final boolean type;
    final byte kind;
    final int position;
    final String name;
    final String number;
    final byte messageType;

    ItemLongClickCopyListener(MessageCursorAdapter owner, int id, String text, boolean type, byte kind, int position, String name, String number, byte messageType) {
        this.owner = owner;
        this.id = id;
        this.text = text;
        this.type = type;
        this.kind = kind;
        this.position = position;
        this.name = name;
        this.number = number;
        this.messageType = messageType;
    }

    @Override
    public boolean onLongClick(View v) {
        this.owner.showMessageMenu(this.id, this.text, this.type, this.kind, this.position, this.name, this.number, this.messageType);

        // True marks the long press as handled, so the row's click listener does not also fire
        // when the finger lifts.
        return true;
    }
}
