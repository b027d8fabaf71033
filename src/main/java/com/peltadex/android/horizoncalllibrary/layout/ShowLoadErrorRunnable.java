/*
 * Shows the out-of-memory dialog over the host activity when StickerImageLoadTask runs out of
 * memory while handling a sticker.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class ShowLoadErrorRunnable implements Runnable {
  final StickerImageLoadTask task;

  ShowLoadErrorRunnable(final StickerImageLoadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    OkDialog d = new OkDialog(task.hostActivity, null, Strings.outOfMemoryMessage);
    d.show();
  }

}
