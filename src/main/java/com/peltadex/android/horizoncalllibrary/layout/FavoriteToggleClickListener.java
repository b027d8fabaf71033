/*
 * Click listener that toggles notifications for the chat found by its group number. It then swaps
 * the button background to the adapter's on or off icon and calls the fragment's refreshAll.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

class FavoriteToggleClickListener implements View.OnClickListener {
    final ConversationsAdapter owner;
    final String number;

    FavoriteToggleClickListener(ConversationsAdapter owner, String number) {
        this.owner = owner;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        boolean hiddenNumber = DbMessageWithTtl.isHiddenNumber(number);
        String chatId = Long.toString(Session.getChatIdByGroupNumber(number));

        boolean on = owner.toggleNotifications(hiddenNumber, chatId, number);

        if (on) {
            // Clearing the resource first drops the old background before the new drawable is set.
            v.setBackgroundResource(0);
            v.setBackground(owner.notificationsOnIcon);
        } else {
            v.setBackgroundResource(0);
            v.setBackground(owner.notificationsOffIcon);
        }
        MessageConversationsFragment.refreshAll();
    }
}
