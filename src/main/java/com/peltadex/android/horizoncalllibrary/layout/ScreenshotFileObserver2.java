/*
 * File observer whose every event marks MessagesActivity inactive. Events that carry a real file
 * name are also logged with the screenshots directory prefix and reported through
 * notifyScreenshot(true).
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.FileObserver;

import com.peltadex.android.horizoncalllibrary.Session;

final class ScreenshotFileObserver2 extends FileObserver {
  ScreenshotFileObserver2(final String path, final int mask) {
    super(path, mask);
  }

  @Override
  public void onEvent(final int event, final String path) {
    MessagesActivity.isActive = false;

    // A null path or the literal text "null" stops here, after the inactive flag is set.
    if (path == null || path.equalsIgnoreCase("null")) {
      return;
    }

    Session.logError(MessagesActivity.logTag, "SCREENSHOT DETECTED! (FileObserver) path: " + MessagesActivity.screenshotsDcimDir + path);
    MessagesActivity.notifyScreenshot(true);
  }
}
