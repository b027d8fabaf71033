/*
 * Closes the transfer-user screen by finishing its activity when the attached view is clicked.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class FinishClickListener5 implements View.OnClickListener {
  final TransferUserActivity activity;
  
  FinishClickListener5(TransferUserActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    this.activity.finish();
  }
}
