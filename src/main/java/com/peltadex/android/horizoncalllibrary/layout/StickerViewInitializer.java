/*
 * Prepares a sticker set row for a download on the UI thread. It finds the row by the given view
 * id and stores its status icon and progress bar in the PurchaseTask. It then hides the icon and
 * shows the progress bar. The other PurchaseTask runnables depend on those two fields being set by
 * this step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.ViewIds;

class StickerViewInitializer implements Runnable {
  final PurchaseTask task;
  final StickerStoreActivity activity;
  final int viewId;
  
  StickerViewInitializer(PurchaseTask task, StickerStoreActivity activity, int viewId) {
    this.task = task;
    this.activity = activity;
    this.viewId = viewId;
  }

  @Override
  public void run() {
    View  rowView = task.activity.findViewById(this.viewId);
    task.statusView = (ImageView) rowView.findViewById(ViewIds.imageViewStatus);
    task.progressBar = (ProgressBar) rowView.findViewById(ViewIds.stickerProgressBar);
    task.statusView.setVisibility(View.INVISIBLE);
    task.progressBar.setVisibility(View.VISIBLE);
  }

}
