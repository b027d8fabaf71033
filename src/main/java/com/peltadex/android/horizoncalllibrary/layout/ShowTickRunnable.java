/*
 * Marks a sticker set download as done. The row's status icon is set to the tick drawable and
 * shown, while the progress bar is hidden.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.DrawableIds;

class ShowTickRunnable implements Runnable {
  final PurchaseTask task;

  ShowTickRunnable(PurchaseTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    this.task.statusView.setImageResource(DrawableIds.tick);
    this.task.statusView.setVisibility(View.VISIBLE);
    this.task.progressBar.setVisibility(View.INVISIBLE);
  }
}
