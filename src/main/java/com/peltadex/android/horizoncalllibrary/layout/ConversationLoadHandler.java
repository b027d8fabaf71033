/*
 * Main-thread handler posted by ProgressActionDialog with a ProgressDialog in msg.obj. It hides
 * the group menu and scans the pending contacts for the current user's admin flag and the first
 * other member's id. It passes these to the contact adapter, then dismisses the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.util.ArrayList;
import java.util.List;

class ConversationLoadHandler extends Handler
{
    ConversationLoadHandler(ProgressActionDialog owner, Looper mainLooper)
    {
        super(mainLooper);
        this.owner = owner;
    }

    final ProgressActionDialog owner;

    public void handleMessage(final Message msg)
    {
        MessagesActivity.setGroupMenuVisible(false);
        boolean isAdmin = false;
        long secondPid = 0;
        // Holds only the current user's id, read from UserExt, and is passed as the id list to
        // changeMemberRole.
        final List<Long> inviteIds = new ArrayList<Long>();
        inviteIds.add(UserSettingsStore.getLong(SettingKey.UserExt));
        long currentPid = UserSettingsStore.getLong(SettingKey.UserExt);

        // Find the first other member and whether the current user is admin
        boolean foundSecond = false;
        boolean foundSelf = false;
        // Contact names are parsed as long ids, and a non-numeric name makes Long.valueOf throw
        // NumberFormatException. The loop stops once both entries are found. If no other member
        // exists, secondPid stays 0; if the current user is absent, isAdmin stays false.
        for (int i = 0; i < MessagesActivity.pendingContacts.size(); ++i)
        {

            if (!foundSecond && Long.valueOf(MessagesActivity.pendingContacts.get(i).getName()) != currentPid)
            {
                secondPid = Long.valueOf(MessagesActivity.pendingContacts.get(i).getName());
                foundSecond = true;
            }
            if (!foundSelf && Long.valueOf(MessagesActivity.pendingContacts.get(i).getName()) == currentPid)
            {
                isAdmin = MessagesActivity.pendingContacts.get(i).isOwner();
                foundSelf = true;
            }
            if (foundSelf && foundSecond)
                break;
        }

        // With no adapter the role update is skipped, but the progress dialog below is still
        // dismissed.
        if (MessagesActivity.contactAdapter != null)
            MessagesActivity.contactAdapter.changeMemberRole(inviteIds, MessagesActivity.activeContactId, isAdmin, secondPid);
        ((ProgressDialog) msg.obj).dismiss();
    }
}
