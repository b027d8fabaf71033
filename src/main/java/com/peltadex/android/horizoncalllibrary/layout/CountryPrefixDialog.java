/*
 * Confirm dialog that opens a conversation for the current number, adding a leading plus if it is
 * missing. Cancelling only runs the base behaviour.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.dialogs.ConfirmCancelDialog;

public class CountryPrefixDialog extends ConfirmCancelDialog {
    final ConversationsAdapter owner;

    public CountryPrefixDialog(ConversationsAdapter owner, Activity activity, String title, String message) {
        super(activity, title, message);
        this.owner = owner;
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

    @Override
    public boolean onConfirm() {
        // Example: "123" becomes "+123" and "+123" stays "+123".
        String number = MessagesActivity.currentNumber;
        if(!number.startsWith("+")){
            number = "+" + number;
        }

        owner.openConversation(number);
        // The base confirm result is returned after the conversation has been opened.
        return super.onConfirm();
    }
}
