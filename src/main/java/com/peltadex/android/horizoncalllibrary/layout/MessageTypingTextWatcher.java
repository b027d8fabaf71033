package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Tells the other side that typing stopped when the box is emptied; MessageTextWatcher sends the
 * typing status while text is entered.
 */
class MessageTypingTextWatcher implements TextWatcher {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;
    /**
     * Length of the text before the change, so only a change from text to empty counts.
     */
    private int lengthBefore;

    MessageTypingTextWatcher(final MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
	public void afterTextChanged(Editable editable) {
        if (lengthBefore > 0 && editable.length() == 0 && UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeen)
                && MessagesActivity.isActivityAttached() && ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber)) {
            MessagesActivity.sendTypingStatus(MessagesActivity.instance, false, MessagesActivity.conversationId > 0);
        }
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lengthBefore = s.length();
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        //no op
    }
}
