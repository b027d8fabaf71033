/*
 * Long-press handler for recording. A playing voicemail is stopped and the press is left
 * unconsumed; otherwise, while Session is not initialized, it hides the keyboard and starts a
 * call.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;

class RecordLongClickListener implements View.OnLongClickListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    RecordLongClickListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public boolean onLongClick(final View v) {
        boolean handled = true;
        if (MessagesActivity.stopVoicemailIfPlaying()) {
            handled = false;
        } else if (!Session.isInitialized()) {
            MessagesActivity.hideKeyboard();
            this.activity.startCall(true);

            // TouchActionListener checks this flag on release before it stops the recording and
            // sends the voicemail.
            MessagesActivity.isScrollEnabled = true;
        }
        return handled;
    }
}
