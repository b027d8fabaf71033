/*
 * Runs TransferUserActivity.transferUser in doInBackground with the autoSelect value given at
 * construction. The cancelable flag goes to ActivityTask, and the task returns null as its result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ActivityTask;

public class TransferUserTask extends ActivityTask {
  final TransferUserActivity activity;
  private boolean autoSelect;

  public TransferUserTask(TransferUserActivity activity, Activity hostActivity, boolean cancelable, boolean autoSelect) {
    super(hostActivity, cancelable);
    this.activity = activity;
    this.autoSelect = autoSelect;
  }

  @Override
  protected Object doInBackground(Object ... unused) {
    activity.transferUser(autoSelect);
    return null;
  }

  
}
