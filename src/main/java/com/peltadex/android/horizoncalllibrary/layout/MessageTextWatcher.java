/*
 * Text watcher on the message input. It keeps the send controls in step with whether the input is
 * empty and throttles outgoing typing notices. afterTextChanged also updates the SMS character
 * count and input state, and seeds the typing-and-seen setting on first use. nextTypingTime is the
 * only state kept between calls.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.util.Date;

class MessageTextWatcher implements TextWatcher {
    /**
	 * The reference to the outer class.	 */
	final MessagesActivity activity;
    /**
     * Earliest epoch-millisecond time at which another typing notice may go out; it starts at
     * construction time.
     */
    private long nextTypingTime;

    MessageTextWatcher(final MessagesActivity activity) {
        this.activity = activity;
        this.nextTypingTime = new Date().getTime();
    }

    @Override
	public void afterTextChanged(Editable editable) {
        if (MessagesActivity.smsCheckBox.isChecked()) {
            this.activity.updateCharCount();
        }

        MessagesActivity.updateInputState();

        // Runs once while SendTypingAndSeenSet is unset: it turns SendTypingAndSeen on and records
        // the Set flag, so later edits never overwrite the stored choice.
        if (!UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeenSet)) {
            UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeen, true);
            UserSettingsStore.setBoolean(SettingKey.SendTypingAndSeenSet, true);
        }

        if (MessagesActivity.messageInput.getText().toString().length() == 0) {
            MessagesActivity.sendButtonLayout.setVisibility(View.GONE);
            MessagesActivity.sendMenuLayout.setVisibility(View.VISIBLE);
        } else {
            MessagesActivity.sendButtonLayout.setVisibility(View.VISIBLE);
            MessagesActivity.sendMenuLayout.setVisibility(View.GONE);
        }

        final long currentTime = new Date().getTime();
        // Every condition must hold: Session.isConnected false, the setting on, the activity
        // attached, currentNumber not special, non-empty input, and the throttle time passed.
        if (!Session.isConnected && UserSettingsStore.getBoolean(SettingKey.SendTypingAndSeen) && MessagesActivity.isActivityAttached()
                && !Session.isSpecialNumber(MessagesActivity.currentNumber) && StringUtils.isNotEmpty(MessagesActivity.messageInput.getText().toString())
                && currentTime > this.nextTypingTime) {
            if (ViewContactActivity.isNotValidEmail(MessagesActivity.currentNumber)) {
                // Example: a keystroke at t=10000 ms sends a notice and moves the next allowed
                // time to 16000, so keystrokes before then send nothing. The time moves only when
                // a notice is sent.
                this.nextTypingTime = currentTime + 6000;
                MessagesActivity.sendTypingStatus(MessagesActivity.instance, true, StringUtils.isNotEmpty(MessagesActivity.activeConversationId));
                MessagesActivity.updateTypingIndicator(false);
            }
        }
    }

    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //no op
    }

    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Unlike afterTextChanged, this also hides the sticker button, attachment menu and emoji
        // panel while text exists.
        if (StringUtils.isNotEmpty(MessagesActivity.messageInput.getText().toString())) {
            MessagesActivity.sendButtonLayout.setVisibility(View.VISIBLE);
            MessagesActivity.sendMenuLayout.setVisibility(View.GONE);
            MessagesActivity.stickerButton.setVisibility(View.GONE);
            MessagesActivity.attachmentMenuLayout.setVisibility(View.GONE);
            MessagesActivity.emojiPanel.setVisibility(View.GONE);
        } else {
            MessagesActivity.sendButtonLayout.setVisibility(View.GONE);
            MessagesActivity.sendMenuLayout.setVisibility(View.VISIBLE);
            MessagesActivity.stickerButton.setVisibility(View.VISIBLE);
        }
    }
}
