/*
 * Handles a tap on a conversation's contact action. It resolves the contact name for the number.
 * When no stored id exists for that name, it either opens the contact screen by group id or passes
 * the formatted number to MessagesActivity.addToContacts. Otherwise it passes the resolved name.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

class ConversationClickListener implements View.OnClickListener {

final ConversationsAdapter adapter;
final String number;
final long groupId;

ConversationClickListener(ConversationsAdapter adapter, String number, long groupId)
{
    this.adapter = adapter;
    this.number = number;
    this.groupId = groupId;
}

@Override
public void onClick(View v) {
    final String contactName = Session.getContactName(number, false);
    if(StringUtils.isEmpty(Session.getStoredId(contactName)))
    {
        // Ids of -1 and below skip openContact and fall back to adding the formatted number.
        if(groupId > -1)
        {
            adapter.openContact(String.valueOf(groupId), contactName);
        }
        else
            MessagesActivity.addToContacts(CallSignaling.callState.formatNumber(number), MainActivity.instance);
    }
    else
    {
        MessagesActivity.addToContacts(contactName, MainActivity.instance);
    }
}
}
