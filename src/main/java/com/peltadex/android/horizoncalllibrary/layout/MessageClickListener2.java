/*
 * Click listener that forwards the clicked view and its stored message id, text, kind, position,
 * index and flag to the adapter's playVoiceMessage.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class MessageClickListener2 implements View.OnClickListener {
    final MessageCursorAdapter owner;
    final int id;
    final String text;
    final byte kind;
    final int position;
    final int index;
    final boolean type;

    /**
     * Constructor argument order (id, text, kind, position, index, type) matches the order passed
     * to playVoiceMessage.
     */
    MessageClickListener2(MessageCursorAdapter owner, int id, String text, byte kind, int position, int index, boolean type) {
        this.owner = owner;
        this.id = id;
        this.text = text;
        this.kind = kind;
        this.position = position;
        this.index = index;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        this.owner.playVoiceMessage(v, this.id, this.text, this.kind, this.position, this.index, this.type);
    }
}
