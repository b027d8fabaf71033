/*
 * Each click builds a fresh RecordMediaDialog owned by the fragment, names the clip and its prompt
 * with the Strings progress-media constants, and shows it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.RecordMediaDialog;

/**
 * Record ring-back tune row: records new progress media, the clip callers hear while the call
 * connects.
 */
class RecordRingBackTuneClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	RecordRingBackTuneClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		// Nothing is kept between clicks, so every tap opens a new dialog instance.
		new RecordMediaDialog(fragment, Strings.PROGRESS_MEDIA_NAME, Strings.PROGRESS_MEDIA_PROMPT).show();
	}
}
