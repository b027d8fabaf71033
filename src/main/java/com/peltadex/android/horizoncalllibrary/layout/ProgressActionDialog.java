/*
 * Destructive confirmation dialog. On confirm it clicks the group options button, shows a
 * cancelable wait dialog, queues a message carrying that dialog to a ConversationLoadHandler, and
 * finishes the messages activity. The handler later performs the member-role update and dismisses
 * the wait dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class ProgressActionDialog extends ConfirmCancelDialog
{
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends the
     * message.
     */
    final Handler refreshHandler = new ConversationLoadHandler(this, Looper.getMainLooper());
    final MessagesActivity activity;

    public ProgressActionDialog(MessagesActivity activity, final Activity parent, final String cancel, final String action)
    {
        super(parent, cancel, action);

        this.activity = activity;
        setDestructive(true);
    }

    @Override
    public boolean onPositiveAction()
    {
        final Message m = Message.obtain();
        MessagesActivity.groupOptionsButton.performClick();
        // Carried in Message.obj; the handler casts obj back to ProgressDialog and dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(MessagesActivity.instance, "", MessagesActivity.pleaseWaitLabel);
        progressDialog.setCancelable(true);
        m.obj = progressDialog;
        refreshHandler.sendMessage(m);
        MessagesActivity.finishActivity();
        return super.onPositiveAction();
    }
}
