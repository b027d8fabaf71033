/*
 * Dialog button handler that moves a stored message back into the composer and then removes it.
 * The message text id is placed in messageInput, and the database row dbId is deleted.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Dialog;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

final class SendDialogClickListener implements View.OnClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;
    final String id;
    final long dbId;
    final Dialog dialog;

    SendDialogClickListener(final MessagesActivity activity, final String id, final long dbId, final Dialog dialog) {
      this.activity = activity;
        this.id = id;
        this.dbId = dbId;
        this.dialog = dialog;
    }

    @Override
	public void onClick(View v) {
        // The input button is clicked first, so its handling runs before the text is filled in and
        // the input state is refreshed.
        this.activity.getInputButton().performClick();
        MessagesActivity.messageInput.setText(this.id);
        MessagesActivity.updateInputState();
        // The row is deleted only after its text is in the composer, and then the dialog closes.
        Session.deleteMessageById(this.dbId);
        this.dialog.dismiss();
    }
}
