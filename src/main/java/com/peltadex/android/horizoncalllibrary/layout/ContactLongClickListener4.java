/*
 * Long-click handler that picks its action from MessagesActivity.hasSecureSession: it opens the
 * conversation for the current number when the flag is set, and otherwise shows the call-number
 * dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ContactLongClickListener4 implements View.OnLongClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    ContactLongClickListener4(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onLongClick(View v) {
        if (MessagesActivity.hasSecureSession) {
            this.activity.openConversation(MessagesActivity.currentNumber);
        } else {
            this.activity.showCallNumberDialog();
        }
        // Returning true consumes the long press in both branches, so no ordinary click follows
        // it.
        return true;
    }
}
