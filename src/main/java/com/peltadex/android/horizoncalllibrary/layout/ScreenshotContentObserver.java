/*
 * Watches a media content URI and reports a likely screenshot to MessagesActivity. On each change
 * it queries the changed row's file path and counts it only if the path contains "screenshot" in
 * any letter case, differs from the last path handled, and the file changed within the last 30
 * seconds. The last path is kept in the static MessagesActivity.pendingText, so repeated change
 * events for one file report it once.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;

import com.peltadex.android.horizoncalllibrary.Session;

import java.io.File;
import java.util.Date;
import java.util.Locale;

final class ScreenshotContentObserver extends ContentObserver{

  ScreenshotContentObserver(Handler handler){
    super(handler);
  }

  @Override
  public void onChange(boolean selfChange, Uri uri) {
    Cursor cursor = null;
    
    // ScreenshotFileObserver clears isActive on every event, after which this observer ignores
    // changes until the flag is set again.
    if(MessagesActivity.isBusy || !MessagesActivity.isActive){return;}
    
    try{
      cursor = MessagesActivity.instance.getContentResolver().query(uri, new String[]{
          Media.DISPLAY_NAME , Media.DATA }, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
        String data = cursor.getString(cursor.getColumnIndex(Media.DATA));

        // Lowercasing with the default locale lets "Screenshot" and "SCREENSHOT" match as well.
        if(!data.equals(MessagesActivity.pendingText) && data.toLowerCase(Locale.getDefault()).contains("screenshot")){
          MessagesActivity.pendingText = data;
          
          File f = new File(data);
          // A missing file gives lastModified 0, the epoch, which is never inside the window, so
          // it is not reported.
          Date lastModified = new Date(f.lastModified());
          // only files changed within the last 30 seconds count
          Date screenshotRange = new Date(System.currentTimeMillis() - (30 * 1000));
          if(lastModified.after(screenshotRange)){
            Session.logError(MessagesActivity.logTag, "SCREENSHOT DETECTED! (ContentObserver) path: "+data);
            MessagesActivity.notifyScreenshot(true);            
          }          
        }        
      }
    }catch(Exception e){
    }finally{
      // Runs in every case, including when the query or a check throws, which the empty catch
      // otherwise hides.
      if(cursor != null){
        cursor.close();
      }
    }
    super.onChange(selfChange, uri);
  }
}
