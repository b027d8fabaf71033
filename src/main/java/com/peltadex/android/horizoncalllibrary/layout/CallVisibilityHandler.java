/*
 * Handler that makes three static CallActivity views visible whenever it handles any message; the
 * message contents are ignored.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class CallVisibilityHandler extends Handler {
  /**
   * Android views may only be changed on the thread that created them, so the looper passed in
   * must be that thread's.
   */
  CallVisibilityHandler(Looper looper) {
    super(looper);
  }

  @Override
  public void handleMessage(Message message) {
    CallActivity.videoCallButton.setVisibility(View.VISIBLE);
    CallActivity.inCallQuickPicButton.setVisibility(View.VISIBLE);
    CallActivity.previewImageView.setVisibility(View.VISIBLE);
  }
};
