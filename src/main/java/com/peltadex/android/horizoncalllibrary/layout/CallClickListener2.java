/*
 * Click listener for a conversation row that either opens a stored contact or offers the name for
 * adding as a new contact. It acts only when the number is not hidden and is not already a key in
 * the system contact name map.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

class CallClickListener2 implements View.OnClickListener {
    final ConversationsAdapter owner;
    final String number;
    final long id;
    final String name;

    CallClickListener2(ConversationsAdapter owner, String number, long id, String name) {
        this.owner = owner;
        this.number = number;
        this.id = id;
        this.name = name;
    }

    @Override
    public void onClick(View view) {
        if(!DbMessageWithTtl.isHiddenNumber(number) && !Session.systemContactNames.containsKey(number)) {
            // Ids of -1 or below take the add-contact branch instead of opening a record.
            if (id > -1) {
                Session.clearLongCache();
                owner.openContact(Long.toString(id), name);
            } else {
                MessagesActivity.addToContacts(name, MainActivity.instance);
            }
        }
    }
}
