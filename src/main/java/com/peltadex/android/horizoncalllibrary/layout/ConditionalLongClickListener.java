/*
 * On a long press, clicks the group options button and closes the popup menu, but only when
 * DbMessageWithTtl reports the current number as hidden.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;

class ConditionalLongClickListener implements View.OnLongClickListener {
  ConditionalLongClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public boolean onLongClick(View v) {
    if(DbMessageWithTtl.isHiddenNumber(MessagesActivity.currentNumber)){
      MessagesActivity.groupOptionsButton.performClick();
      MessagesActivity.dismissPopupMenu();
    }
    // Returning true consumes every long press, even when nothing was done, so no ordinary click
    // follows it.
    return true;
  }
}
