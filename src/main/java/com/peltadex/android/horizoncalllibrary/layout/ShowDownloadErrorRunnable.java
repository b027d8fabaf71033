/*
 * Runs on the UI thread when handling a sticker set download runs out of memory. It shows the
 * row's status icon, hides its progress bar and opens the out-of-memory dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

class ShowDownloadErrorRunnable implements Runnable {
  final PurchaseTask task;

  ShowDownloadErrorRunnable(PurchaseTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    this.task.statusView.setVisibility(View.VISIBLE);
    this.task.progressBar.setVisibility(View.INVISIBLE);
    OkDialog d = new OkDialog(this.task.hostActivity, null, Strings.outOfMemoryMessage);
    d.show();
  }
}
