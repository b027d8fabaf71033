/*
 * Handles messages on the looper it is given and ignores their content. Every message reloads the
 * transfer screen's contacts using the current static search text.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadHandler extends Handler {

  MainThreadHandler(Looper mainLooper) {
    super(mainLooper);
  }

  @Override
  public void handleMessage(Message msg) {
    TransferUserActivity tua = TransferUserActivity.getInstance();
    TransferUserActivity.loadContacts(tua, TransferUserActivity.searchText);
  }
}
