/*
 * Throttles camera preview frames and passes copies of them to CallActivity.frameHandler. The
 * first frame is dropped. After that, while the call has not ended, a frame is forwarded only when
 * more than 100 ms have passed since the last forwarded one, and it goes out as a copied byte
 * array wrapped in a ByteBuffer message object.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.hardware.Camera;
import android.os.Message;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.nio.ByteBuffer;
import java.util.Date;

class CameraPreviewCallback implements Camera.PreviewCallback {

   final CallActivity activity;
   private long lastFrameTime;
   private final boolean allowVideo;
   private int counter;

   CameraPreviewCallback(final CallActivity activity) {
      this.activity = activity;
      // The throttle clock starts at construction, so frames arriving within 100 ms of creation
      // are also skipped.
      this.lastFrameTime = new Date().getTime();
      this.allowVideo = UserSettingsStore
            .getBoolean(SettingKey.AllowVideoCalls);
      this.counter = 0;
   }

   @Override
   public void onPreviewFrame(final byte[] data, final Camera camera) {
      // The counter only separates the very first frame from later ones; it is never reset.
      if (counter == 0)  {
         counter++;
         return;
      }
      
      if (!CallActivity.callEnded) {
         counter++;
         try {
            final long currentTime = new Date().getTime();
            // Example: with the last send at 0 ms, frames at 60 and 100 ms are skipped and a frame
            // at 120 ms is sent, which makes 120 ms the new reference time.
            if ((currentTime - lastFrameTime) > 100L) {
               // A copy is queued so the handler never shares the array the camera passed in.
               final byte[] q = new byte[data.length];
               System.arraycopy(data, 0, q, 0, data.length);
               final ByteBuffer bb = ByteBuffer.wrap(q);
               final Message m = Message.obtain();
               m.obj = bb;
               CallActivity.frameHandler.sendMessage(m);
               lastFrameTime = currentTime;
            }
         } catch (final Exception e) {
            Session.logError(CallActivity.TAG, "Exception onPreviewFrame: ", e);
         }
      }
   }
}
