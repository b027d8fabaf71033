/*
 * Each click builds a new GreetingRecordDialog on the fragment's host activity rather than on the
 * fragment itself. It passes the Strings voicemail-greeting name and prompt, and shows the dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.GreetingRecordDialog;

/**
 * Record voicemail row: records a new voicemail greeting, which is sent once confirmed.
 */
class RecordVoicemailClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	RecordVoicemailClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		new GreetingRecordDialog(fragment.getActivity(), Strings.VOICEMAIL_GREETING_NAME, Strings.VOICEMAIL_GREETING_PROMPT).show();
	}
}
