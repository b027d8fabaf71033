/*
 * A ContactsCheckerTask tied to the transfer screen. It passes through the upload-only and
 * progress flags, with null as the last argument.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.ContactsCheckerTask;

class TransferSelectionTask extends ContactsCheckerTask {
  final TransferUserActivity  activity6;
  
  public TransferSelectionTask(TransferUserActivity activity, Activity hostActivity, boolean uploadOnly, boolean showProgress) {
    super(hostActivity, uploadOnly, showProgress, null);
    this.activity6 = activity;
  }

}
