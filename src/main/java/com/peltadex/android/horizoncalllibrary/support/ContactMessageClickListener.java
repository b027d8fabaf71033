/*
 * Click handler that hides the row's parent view, then changes a member's role in the active
 * conversation, naming a new owner chosen from the member list, and hides the group menu.
 */
package com.peltadex.android.horizoncalllibrary.support;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

import java.util.ArrayList;
import java.util.List;

class ContactMessageClickListener implements View.OnClickListener {
    final View rowView;
    final ListEntry contact;
    final GroupMembersAdapter owner;

    ContactMessageClickListener(GroupMembersAdapter owner, View rowView,
                                ListEntry contact) {
        this.owner = owner;
        this.rowView = rowView;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        ((View) rowView.getParent()).setVisibility(View.GONE);
        List<Long> contactIds = new ArrayList<Long>();
        contactIds.add(Long.valueOf(contact.getName()));
        long userId = UserSettingsStore.getLong(SettingKey.UserExt);
        long newOwnerId = 0L;
        // The new owner is the first member whose numeric id differs from the current user's id;
        // if every member is the user, it stays 0.
        for (int j = 0; j < owner.members.size(); j++) {
            if (Long.valueOf(owner.members.get(j).getName()) != userId) {
                newOwnerId = Long.valueOf(owner.members.get(j).getName());
                break;
            }
        }

        // Without a selfMember no role change is sent, though the menu is still hidden.
        if (owner.selfMember != null) {
            owner.changeMemberRole(contactIds, MessagesActivity.activeContactId, owner.selfMember.isOwner(), newOwnerId);
        }

        MessagesActivity.setGroupMenuVisible(false);
    }

}
