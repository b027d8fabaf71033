/*
 * Shows the general error dialog over the host activity when StickerImageLoadTask fails with an
 * exception other than a NullPointerException.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class ShowLoadFailureRunnable implements Runnable {
  final StickerImageLoadTask  task;

  ShowLoadFailureRunnable(final StickerImageLoadTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    OkDialog d = new OkDialog(task.hostActivity, null, Strings.errorMessage);
    d.show();
  }

}
