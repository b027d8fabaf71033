/*
 * showCreditTransferDialog runs on the held activity before the static dismissPopupMenu, so the
 * menu closes after the dialog has been asked for.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens the credit transfer dialog for the current contact, then closes the options menu.
 */
class TransferOptionClickListener implements View.OnClickListener {

  TransferOptionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.showCreditTransferDialog();
    MessagesActivity.dismissPopupMenu();
  }
}
