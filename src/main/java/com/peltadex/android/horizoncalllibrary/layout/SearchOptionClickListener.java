/*
 * The filter is toggled through the activity instance held here, while the popup is dismissed
 * through a static call on MessagesActivity. The toggle always runs first.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Opens or closes the message filter bar, then closes the options menu.
 */
class SearchOptionClickListener implements View.OnClickListener {

  SearchOptionClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.toggleFilter();
    MessagesActivity.dismissPopupMenu();
  }
}
