/*
 * Confirmation dialog whose message is the shared deleteLabel text. On confirm it deletes the chat
 * through the owning MessagesActivity before the base dialog does its own positive handling.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class InputPromptDialog extends ConfirmCancelDialog
{
    final MessagesActivity activity;

    public InputPromptDialog(final MessagesActivity activity, final Activity parent, final String cancel, final String action)
    {
        super(parent, cancel, action);
        this.activity = activity;

        // messageView belongs to ConfirmCancelDialog, so it can only be set after the super
        // constructor has run.
        messageView.setText(MessagesActivity.deleteLabel);
    }

    @Override
    public boolean onPositiveAction()
    {
        activity.deleteChat();
        return super.onPositiveAction();
    }
}
