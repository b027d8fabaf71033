/*
 * Click listener that asks the owning adapter to open the conversation for the stored number.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class StringActionClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final String number;

    StringActionClickListener(ConversationsAdapter owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        owner.openConversation(number);
    }
}
