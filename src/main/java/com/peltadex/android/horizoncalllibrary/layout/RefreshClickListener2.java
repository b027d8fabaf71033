/*
 * On click, runs the owning activity's back-press handling; unlike the menu entries, it leaves the
 * popup menu alone.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {

  RefreshClickListener2(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.handleBackPress();
  }
}
