/*
 * Dialog for editing the user's social status. When it closes with at least two characters it
 * hides the keyboard, updates the status view, saves the value and uploads the profile; a shorter
 * entry posts a too-short status and keeps the dialog open.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.TextEntryDialog2;

public class SocialStatusDialog extends TextEntryDialog2 {
	final SettingsFragment owner;

	private final Activity activity;

	public SocialStatusDialog(SettingsFragment settingsFragment,
			Activity activity, String positiveButtonText,
			String negativeButtonText) {
		super(activity, positiveButtonText, negativeButtonText);
		owner = settingsFragment;
		this.activity = activity;
	}

	/**
	 * Uses the window token of the input field, so the keyboard opened for that field is the one
	 * hidden.
	 */
	protected void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}

	@Override
	public boolean dismiss() {
		entryValue = inputField.getText().toString();
		// A one-character entry such as "x" fails this check, and the same too-short text used for
		// the friendly name is posted.
		if (entryValue.length() < 2) {
			owner.postStatus(SettingsFragment.nameTooShortText);
			return false;
		} else {
			hideKeyboard();
			SettingsFragment.socialStatusDisplay.setText(entryValue);
			UserSettingsStore.setString(SettingKey.SocialStatus, entryValue);
			 // Both values are read back from the store after saving, so the upload carries the
			 // new status together with the current friendly name.
			 Session.uploadAttachment(activity, UserSettingsStore.getLong(SettingKey.UserExt), null, UserSettingsStore.getString(SettingKey.SocialStatus), UserSettingsStore.getString(SettingKey.FriendlyName));
			 
			return super.dismiss();

		}
	}

}
