/*
 * On click, refreshes the activity's view, closes the group menu by clicking its options button
 * when the menu is visible, then sends a left D-pad key code.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.KeyEvent;
import android.view.View;

class ResetAndClickListener implements View.OnClickListener {
  ResetAndClickListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onClick(View v) {
    activity.refreshView();
    if(MessagesActivity.groupMenuLayout.getVisibility() == View.VISIBLE){
      MessagesActivity.groupOptionsButton.performClick();
    }

    MessagesActivity.dispatchKeyCode(activity,KeyEvent.KEYCODE_DPAD_LEFT);
  }
}
