/*
 * Re-runs the contact filter when the app-friend toggle is clicked, so the list follows the
 * toggle's new checked state.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

class ApplyFilterClickListener implements View.OnClickListener {
	final ContactsFragment owner;
	ApplyFilterClickListener(ContactsFragment o) {
		owner = o;
	}
    @Override
    public void onClick(View view) {
      try {
        // The text is unchanged, and isAppFriendOnly reads the toggle's current state, so the
        // IsAppUser=1 condition is added or dropped. Pinyin format errors are only logged.
        ContactsFragment.filterContacts(ContactsFragment.filterText, false, true);
      } catch (BadHanyuPinyinOutputFormatCombination e) {
        MediaStorage.logException(ContactsFragment.TAG, "Pinyin exception", e);
      }
    }

}
