/*
 * Runs on each layout pass of the view tree and judges whether the soft keyboard is hidden by
 * comparing the root view height with the content group height.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

  KeyboardVisibilityListener(MessagesActivity activity){
    this.activity = activity;
  }

  final MessagesActivity activity;

  @Override
  public void onGlobalLayout() {
    int screenHeight = activity.contentGroup.getRootView().getHeight();
    // Example: a root 1920 tall and content 1850 tall give 70; with a content top of 75 that
    // counts as hidden and inactivity is checked.
    int heightDifference = screenHeight - activity.contentGroup.getHeight();

    // no more height taken than the content offset: the soft keyboard is hidden
    int topLimit = activity.getWindow().findViewById(android.R.id.content).getTop();
    if (heightDifference <= topLimit){
      activity.checkInactivity();
    }
  }
}
