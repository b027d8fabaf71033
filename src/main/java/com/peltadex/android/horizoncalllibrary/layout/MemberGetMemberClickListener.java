/*
 * Click handler for a contact dialog that either fetches a MemberGetMember reply or starts an
 * invite, chosen by the MemberGetMemberEnabled setting. Either way it then sets the contact's
 * message status, refreshes the messages and closes the dialog. In the enabled branch the request
 * runs on a single-thread executor, but the clicking thread blocks on the Future until the reply
 * arrives and then shows it in a short toast.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.InviteUserTask;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

final class MemberGetMemberClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;
    final String contactName;
    final long contactId;
    final Dialog dialog;

    MemberGetMemberClickListener(final MessagesActivity activity, final String contactName, final long contactId,
            final Dialog dialog) {
        this.activity = activity;
        this.contactName = contactName;
        this.contactId = contactId;
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) {
        if (UserSettingsStore.getBoolean(SettingKey.MemberGetMemberEnabled)) {
            // A new executor is made per click; calling shutdown right after submit still lets the
            // queued task run, and then lets the thread end.
            final ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
            final Future<?> submit = ses.submit(new MemberGetMemberCallable(this));
            ses.shutdown();
            try {
                final String response = (String) submit.get();
                Toast.makeText(this.activity.getApplicationContext(), response, Toast.LENGTH_SHORT).show();
            } catch (final ExecutionException e) {
                // A failed request is only logged and shows no toast; the status update, refresh
                // and dismiss below still run.
                Session.logError(MessagesActivity.logTag, "Exception executing DbAdmin request. ", e);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag so callers can see it; the remaining steps still
                // run.
                Thread.currentThread().interrupt();
            }
        } else {
            new InviteUserTask(this.activity, this.contactName).executeSafely(new String[0]);
        }

        Session.updateMessageStatus(this.contactId, 9);

        MessagesActivity.refreshMessages();

        this.dialog.dismiss();
    }
}
