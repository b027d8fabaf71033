/*
 * Handler that runs the conference contact filter again. It first copies the filter field's
 * current text into the static filterText, then calls filterContacts with that text, true, and the
 * shared contactsLoaded flag.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

class ConferenceHandler extends Handler {
	final ConferenceAddContactActivity activity;

	ConferenceHandler(final ConferenceAddContactActivity activity, final Looper l) {
		super(l);
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message msg) {
		// When filterEdit is null, the previously stored filterText is reused unchanged.
		if (ConferenceAddContactActivity.filterEdit != null) {
			ConferenceAddContactActivity.filterText = ConferenceAddContactActivity.filterEdit.getText()
					.toString();
		}

		// Filter failures of type BadHanyuPinyinOutputFormatCombination are swallowed, leaving the list as it was.
		try {
			this.activity.filterContacts(ConferenceAddContactActivity.filterText, true,
					ConferenceAddContactActivity.contactsLoaded);
		} catch (final BadHanyuPinyinOutputFormatCombination e) {
			// Ignored
		}
	}
}
