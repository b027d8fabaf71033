/*
 * Handles clicks on the custom progress media toggle. When the toggle is checked, it opens a
 * dialog for recording new progress media. When it is unchecked, it deletes the Speex recording,
 * clears the stored choice and blanks the label.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.dialogs.RecordMediaDialog;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.File;

class CustomProgressMediaListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	CustomProgressMediaListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		// The toggle's current state picks the branch: checked records new media, unchecked
		// removes the existing choice.
		boolean recordMedia = SettingsFragment.customProgressMediaToggle.isChecked();

		// Both paths sit in the inbox directory returned for false; only the Speex path is used in
		// this method.
		final String OUTPUT_FILE_SPEEX = MediaStorage.getInboxDir(false) + "/progress_media.spx";
		final String OUTPUT_FILE_MP3 = MediaStorage.getInboxDir(false) + "/progress_media.mp3";

		if (recordMedia)
		{
			//Record new progress media
			RecordMediaDialog dialog = new RecordMediaDialog(SettingsFragment.instance, Strings.PROGRESS_MEDIA_NAME, Strings.PROGRESS_MEDIA_PROMPT);
			dialog.show();
		}
		else
		{
			//Delete the Speex file
			File speexFile = new File(OUTPUT_FILE_SPEEX);
			// A missing file is skipped, and the result of delete is not checked.
			if (speexFile.exists()) speexFile.delete();

			//NOTE: mp3 only deleted if new recording is made

			//Save blanked file against key
			UserSettingsStore.setString(SettingKey.ChosenCustomProgressMedia, "");

			//Update the view
			SettingsFragment.chosenProgressMediaText.setText("");
		}
	}
}
