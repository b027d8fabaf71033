/*
 * Routes a click either to the top-up prompt or to group handling: non-speakers without the
 * NoGroups setting go to group creation, everyone else goes to the group screen. Badge 23 is
 * cleared only after that group handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Message;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

class CallClickListener implements View.OnClickListener
{
    final ConversationsActivity outer;
    
    CallClickListener(final ConversationsActivity activity) {
        super();
        this.outer = activity;
    }
    
    @Override
    public void onClick(final View view) {
        // Users who must top up first and have no balance get the top-up prompt instead.
        if (UserSettingsStore.getBoolean(SettingKey.MustTopUpBeforeUsing) && CallSignaling.userAccount.getBalance() == 0.0f && Session.isGiftCreditEmpty()) {
            // Message.obtain() yields a blank message (what is 0, no data), so the UI handler must
            // act on it without any payload.
            MainActivity.uiHandler.sendMessage(Message.obtain());
        }
        else {
            // A speaker, or any user with NoGroups on, skips group creation and reaches showGroup
            // with a null argument.
            if (!Session.isSpeaker && !UserSettingsStore.getBoolean(SettingKey.NoGroups)) {
                this.outer.openCreateGroup();
            }
            else {
                MainActivity.showGroup((String)null);
            }
            // A blocked click returns before this line, so badges stay as they are until the user
            // can proceed.
            this.outer.hideBadges(23);
        }
    }
}
