/*
 * Receives file events for the path and mask given at construction; every event marks
 * MessagesActivity inactive, and any event with a file name is logged and reported as a
 * screenshot.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.FileObserver;

import com.peltadex.android.horizoncalllibrary.Session;

final class ScreenshotFileObserver extends FileObserver{

  ScreenshotFileObserver(String path, int mask) {
    super(path, mask);
  }

  @Override
  public void onEvent(int event, String relPath) {
    MessagesActivity.isActive = false;
    if(relPath!=null && !relPath.equalsIgnoreCase("null")){
      Session.logError(MessagesActivity.logTag, "SCREENSHOT DETECTED! (FileObserver) path: "+MessagesActivity.screenshotsPicturesDir+relPath);
      MessagesActivity.notifyScreenshot(true);   
    }
  }
}
