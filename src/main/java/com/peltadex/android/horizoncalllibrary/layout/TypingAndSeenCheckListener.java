/*
 * Checkbox listener that stores the checked state for the conversation together with the
 * activity's current unread count. It then hides photoFrame when checked and shows it when
 * unchecked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.CompoundButton;

import com.peltadex.android.horizoncalllibrary.Session;

class TypingAndSeenCheckListener implements CompoundButton.OnCheckedChangeListener {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;

    TypingAndSeenCheckListener(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The count is read fresh on each change, so the stored value matches the messages at the
        // moment of the toggle.
        int unreadMessageCount = this.activity.countUnreadMessages();
        Session.updateChatUnsentMessages(MessagesActivity.conversationId, unreadMessageCount, isChecked);

        if (isChecked) {
            MessagesActivity.photoFrame.setVisibility(View.GONE);
        } else {
            MessagesActivity.photoFrame.setVisibility(View.VISIBLE);
        }
    }
}
