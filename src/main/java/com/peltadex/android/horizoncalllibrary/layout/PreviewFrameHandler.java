/*
 * Turns each raw camera preview frame into JPEG tiles for sending. Under CallActivity.lock, and
 * only while a camera exists and the call has not ended, it encodes the NV21 bytes to JPEG at the
 * camera's preview size and decodes them back to a bitmap. It scales that bitmap to count×tileSize
 * and cuts it into count×count tiles, each prefixed with two index bytes. Tiles are queued on
 * CallActivity.callTask when online or when a capture was requested. A capture also queues them
 * with markers, plays the shutter, releases the camera and clears the request.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.Session;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class PreviewFrameHandler extends Handler {

   /**
    * These are running totals across all frames handled by this instance, not reset per frame.
    */
   private int tileCount = 0;
   private int totalBytes = 0;
   private float averageTileSize = 0;
   private Bitmap previewBitmap;
   /**
    * Cleared after the first failure to read camera parameters; later frames then use the quality
    * side for both width and height.
    */
   private boolean readPreviewSize = true;

   PreviewFrameHandler(final Looper l) {
      super(l);
   }

   public void handleMessage(final Message msg) {

      synchronized (CallActivity.lock) {
         // Frames that arrive after the camera is released or the call ends are dropped.
         if (CallActivity.camera != null && !CallActivity.callEnded) {
            // msg.obj must be a ByteBuffer with a backing array, as CameraPreviewCallback sends.
            final byte[] b = ((ByteBuffer) msg.obj).array();

            // The fallback size is a square of the quality side, kept when the camera parameters
            // are not read.
            int w = CallActivity.qualitySetting.getSide();
            int h = CallActivity.qualitySetting.getSide();
            try {
               if (readPreviewSize) {
                  Camera.Parameters parameters;
                  parameters = CallActivity.camera.getParameters();
                  w = parameters.getPreviewSize().width;
                  h = parameters.getPreviewSize().height;
               }
            } catch (final RuntimeException e) {
               readPreviewSize = false;
               Session.logError(CallActivity.TAG,
                     "Exception while getting parameters from camera.", e);
            }

            // The frame is treated as NV21 of size w×h, so these dimensions must match what the
            // camera delivered.
            final YuvImage image = new YuvImage(b, ImageFormat.NV21, w, h,
                  null);
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compressToJpeg(
                  new Rect(0, 0, w, h),
                  CallActivity.qualitySetting.getQuality().getValue(),
                  baos);
            final byte[] jdata = baos.toByteArray();

            // From API 19 the previous preview bitmap is offered for reuse; the first frame, or an
            // older API, decodes a new bitmap.
            if (previewBitmap != null && Build.VERSION.SDK_INT >= 19) {
               final BitmapFactory.Options myOptions = new BitmapFactory.Options();
               myOptions.inBitmap = previewBitmap;
               myOptions.inMutable = true;
               myOptions.inSampleSize = 1;
               previewBitmap = BitmapFactory.decodeByteArray(jdata, 0,
                     jdata.length, myOptions);
            } else {
               previewBitmap = BitmapFactory.decodeByteArray(jdata, 0,
                     jdata.length);
            }

            // A failed decode only shows a toast, and no tiles are produced for that frame.
            if (previewBitmap == null) {
               Toast.makeText(CallActivity.activityRef.get(),
                     "Captured image is empty", Toast.LENGTH_LONG).show();
            } else {
               Bitmap bm;
               // LOW quality uses rescaleBitmap with the JPEG quality value and other levels use
               // scaleBitmap; both aim at count×tileSize, for example 4×80 = 320 px.
               if (CallActivity.qualitySetting.getQuality() == QualityLevel.LOW) {

                  bm = CallActivity.rescaleBitmap(
                        previewBitmap,
                        CallActivity.qualitySetting.getCount()
                              * CallActivity.qualitySetting.getTileSize(),
                        CallActivity.qualitySetting.getCount()
                              * CallActivity.qualitySetting.getTileSize(),
                        CallActivity.qualitySetting.getQuality().getValue());

               } else {
                  bm = CallActivity.scaleBitmap(
                        previewBitmap,
                        CallActivity.qualitySetting.getCount()
                              * CallActivity.qualitySetting.getTileSize());
               }

               final ByteBuffer[][] capturedImageBuffers = new ByteBuffer[CallActivity.qualitySetting
                     .getCount()][CallActivity.qualitySetting.getCount()];

               final long startTime = new Date().getTime();
               for (int row = 0; row < CallActivity.qualitySetting
                     .getCount(); row++) {
                  for (int col = 0; col < CallActivity.qualitySetting
                        .getCount(); col++) {

                     // row drives the x offset and col the y offset. For example, row 1, col 2
                     // with 80 px tiles starts at (80,160), so bm must be at least count×tileSize
                     // on each side.
                     final Bitmap b1 = Bitmap.createBitmap(
                           bm,
                           row * CallActivity.qualitySetting.getTileSize(),
                           col * CallActivity.qualitySetting.getTileSize(),
                           CallActivity.qualitySetting.getTileSize(),
                           CallActivity.qualitySetting.getTileSize());

                     final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                     b1.compress(Bitmap.CompressFormat.JPEG,
                           CallActivity.qualitySetting.getQuality()
                                 .getValue(), bos);

                     final byte[] tile = bos.toByteArray();
                     final ByteBuffer buffer = ByteBuffer.wrap(tile);
                     // Each buffer holds the row byte, the col byte, then the JPEG, the layout
                     // HdFrameRenderer reads; the byte casts keep indices valid only up to 127.
                     final ByteBuffer bb1 = ByteBuffer
                           .allocate(tile.length + 2).put((byte) row)
                           .put((byte) col).put(buffer);

                     capturedImageBuffers[row][col] = bb1;
                     tileCount++;
                     totalBytes += bb1.capacity();
                     // Integer division happens before widening to float; for example, 2500 bytes
                     // over 3 tiles gives 833.0.
                     averageTileSize = totalBytes / tileCount;
                     b1.recycle();
                  }
               }

               // Without a capture, bm is shown here and later replaced by a rounded version in
               // the else branch below.
               if (!CallActivity.captureRequested) {
                  CallActivity.previewImageView.setImageBitmap(bm);
               }

               final List<ByteBuffer> tiles = new ArrayList<ByteBuffer>(
                     CallActivity.qualitySetting.getTileCount());
               for (int row = 0; row < CallActivity.qualitySetting
                     .getCount(); row++) {
                  for (int col = 0; col < CallActivity.qualitySetting
                        .getCount(); col++) {
                     // Tiles are collected only for a capture or while online; otherwise the list
                     // stays empty and nothing is queued.
                     if (CallActivity.captureRequested
                           || Session.isOnline) {
                        tiles.add(capturedImageBuffers[row][col]);
                     }
                  }
               }
               final long totalTime = new Date().getTime() - startTime;

               // A capture queues the same tile list three times and then once more with markers
               // below, while a normal frame queues it once.
               if (tiles.size() > 0 && CallActivity.captureRequested) {
                  CallActivity.callTask
                        .queueOutgoing(tiles);
                  CallActivity.callTask.queueOutgoing(tiles);
                  CallActivity.callTask.queueOutgoing(tiles);
               } else if (tiles.size() > 0) {
                  CallActivity.callTask
                        .queueOutgoing(tiles);
               }

               if (CallActivity.captureRequested) {
                  CallActivity.getCallStage();

                  CallActivity.callTask.queueFramesWithMarkers(tiles);
                  CallActivity.playCameraShutter();
                  // Clearing captureRequested and setting captureComplete ends the capture, so the
                  // next frames go back to the normal path.
                  CallActivity.captureRequested = false;
                  CallActivity.captureComplete = true;
                  // activityRef must still hold the activity here and at the shutter message, or
                  // these calls throw NullPointerException.
                  CallActivity.activityRef.get().releaseCamera();
                  CallActivity.inCallQuickPicButton
                        .setBackgroundResource(DrawableIds.in_call_aperture);
                  CallActivity.activityRef.get().shutterHandler
                        .sendMessage(Message.obtain());
                  CallActivity.previewImageView
                        .setBackgroundResource(DrawableIds.default_avatar);
                  bm.recycle();
               } else {
                  CallActivity.previewImageView.setImageBitmap(Session
                        .createRoundedBitmap(bm));
                  bm.recycle();
               }
            }
         }
      }
   }
}
