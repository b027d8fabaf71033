/*
 * Dialog for editing the user's friendly name. When the dialog is closed it checks the entry,
 * updates the two friendly-name views on the settings screen, saves the value, uploads the
 * profile, and marks the field as a pending update on the owning fragment.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.UsernameEntryDialog;

public class FriendlyNameDialog extends UsernameEntryDialog {
	final SettingsFragment owner;

	private final Activity activity;

	public FriendlyNameDialog(SettingsFragment settingsFragment,
			Activity activity, String positiveButtonText,
			String negativeButtonText) {
		super(activity, positiveButtonText, negativeButtonText);
		owner = settingsFragment;
		this.activity = activity;
	}

	String algorithm = "SHA-256";
	byte[] digest = algorithm.getBytes();

	/**
	 * Hides the soft keyboard for the window of the input field, so it closes before the dialog
	 * goes away.
	 */
	protected void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
	}

	@Override
	public boolean dismiss() {
		// The text is read before validation, so entryValue holds it even when the dialog stays
		// open.
		entryValue = inputField.getText().toString();
		// A one-character name such as "A" posts the too-short status and returns false without
		// calling super.dismiss; two or more characters are accepted.
		if (entryValue.length() < 2) {
			owner.postStatus(SettingsFragment.nameTooShortText);
			return false;
		} else {
			hideKeyboard();
			SettingsFragment.friendlyNameText.setText(String.valueOf(entryValue));
			SettingsFragment.friendlyNameDisplay.setText(entryValue);
			UserSettingsStore.setString(SettingKey.FriendlyName, entryValue);
			// The upload reads both the status and the friendly name back from the store after the
			// new name has been saved, so it always sends the latest pair.
			Session.uploadAttachment(activity, UserSettingsStore.getLong(SettingKey.UserExt), null, UserSettingsStore.getString(SettingKey.SocialStatus), UserSettingsStore.getString(SettingKey.FriendlyName));
			 // The contains check keeps FriendlyName in pendingUpdates at most once, however often
			 // the name is edited.
			 if(!owner.pendingUpdates.contains(ContactDisplayField.FriendlyName)) 
			       { 
			        owner.pendingUpdates.add(ContactDisplayField.FriendlyName); 
			       } 
			
			return super.dismiss();
		}

	}
}
