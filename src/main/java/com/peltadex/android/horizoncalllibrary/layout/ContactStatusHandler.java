/*
 * Handler that writes a last seen label into the contact name view for the open conversation. It
 * acts only when the current number is non-empty, is not special and passes
 * ViewContactActivity.isNotValidEmail. When the group is known, the isLastMessageAwaitingAck check
 * passes and the timestamp is usable, it shows the label with the formatted time; otherwise it
 * clears the text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;

import java.util.Date;

final class ContactStatusHandler extends Handler {
    ContactStatusHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        if (StringUtils.isNotEmpty(MessagesActivity.currentNumber) && !Session.isSpecialNumber(MessagesActivity.currentNumber) && ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber)) {
            String last;
            // A negative lastGroupId skips the lookup and clears the label.
            if (MessagesActivity.lastGroupId >= 0 && Session.isLastMessageAwaitingAck(MessagesActivity.lastGroupId)) {
                last = Session.getLatestTimestamp(MessagesActivity.lastGroupId);
                String formatted = MessagesActivity.formatDateRange(last, last, new Date());
                // A timestamp equal to the string "null" is treated like an empty one.
                if (StringUtils.isNotEmpty(last) && MessagesActivity.contactNameView != null && !last.equals("null")) {
                    MessagesActivity.contactNameView.setText(Strings.lastSeenLabel + " " + formatted);
                } else if (MessagesActivity.contactNameView != null) {
                    MessagesActivity.contactNameView.setText("");
                }
            } else if (MessagesActivity.contactNameView != null) {
                MessagesActivity.contactNameView.setText("");
            }
        }
    }
}
