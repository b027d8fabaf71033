/*
 * Confirmation dialog that, when confirmed, deletes every session chat, refreshes the
 * conversations screen and closes its menu before handing back to the base dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ExitConfirmDialog2 extends ConfirmCancelDialog
{
    public ExitConfirmDialog2(final Activity activity, final String s, final String s2) {
        super(activity, s, s2);
        // This runs after the base constructor, so the text shown in messageView comes from
        // deleteText.
        this.messageView.setText(ConversationsActivity.deleteText);
    }
    
    @Override
    public boolean onConfirm() {
        Session.deleteAllChats();
        ConversationsActivity.refreshAll();
        ConversationsActivity.hideConversationMenu();
        // The base onConfirm result is returned unchanged.
        return super.onConfirm();
    }
}
