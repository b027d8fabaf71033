/*
 * Main-thread handler that receives the debounced filter message from scheduleFilter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

final class FilterHandler extends Handler {
  FilterHandler(Looper mainLooper) {
    super(mainLooper);
  }

  @Override
  public void handleMessage(Message msg) {
    // The box text is copied into the shared filterText only when the view exists; otherwise the
    // previous text is reused. filterContacts then gets userTyped as resetPosition, and pinyin
    // format errors are dropped.
    if (ContactsFragment.filterEditText != null) {
      ContactsFragment.filterText = ContactsFragment.filterEditText.getText ().toString ();
    }

    try {
      ContactsFragment.filterContacts(ContactsFragment.filterText, true, ContactsFragment.userTyped);
    } catch (BadHanyuPinyinOutputFormatCombination e) {
    }
  }
}
