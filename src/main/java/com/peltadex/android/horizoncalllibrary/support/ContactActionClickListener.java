/*
 * Click handler for a group-member row's action button: it hides the row's parent view, then
 * toggles the member's admin role in the active conversation and hides the group menu.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

class ContactActionClickListener implements View.OnClickListener {
    final View rowView;
    final ListEntry contact;
    final GroupMembersAdapter owner;

    ContactActionClickListener(GroupMembersAdapter owner, View rowView,
                               ListEntry contact) {
        this.owner = owner;
        this.rowView = rowView;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {

        ((View) rowView.getParent()).setVisibility(View.GONE);
        List<Long> contactIds = new ArrayList<Long>();
        // The entry's name is parsed as the numeric member id; a non-numeric name makes
        // Long.valueOf throw NumberFormatException.
        contactIds.add(Long.valueOf(contact.getName()));
        // Moderators and owners are demoted, and everyone else is promoted.
        if (contact.isModerator() || contact.isOwner())
            owner.demoteFromAdmin(contactIds, MessagesActivity.activeContactId);
        else
            owner.promoteToAdmin(contactIds, MessagesActivity.activeContactId);

        MessagesActivity.setGroupMenuVisible(false);
    }

}
