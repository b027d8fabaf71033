/*
 * Drawing loop that assembles received video tiles onto the HD surface view. While the view's
 * drawEnabled is true, it polls the call task for one frame at a time. It first resizes the
 * surface and the overlay bitmap whenever CallActivity.qualitySetting differs from the view's
 * current profile. A tile frame carries two position bytes followed by a JPEG, which is decoded,
 * scaled to tileSidePx and drawn into the view's offscreen canvas at that tile position. The
 * shared empty marker buffer instead draws the view's base bitmap onto the holder. With no canvas
 * or no frame, the loop sleeps for half a frame interval.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.view.SurfaceHolder;

import com.peltadex.android.horizoncalllibrary.CallConstants;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;

import java.nio.ByteBuffer;

class HdFrameRenderer implements Runnable {

    final CallActivityHdSurfaceView view;
    final CallTask task;
    final SurfaceHolder holder;

    HdFrameRenderer(final CallActivityHdSurfaceView callActivityHdSurfaceView,
            final CallTask task, final SurfaceHolder holder) {
        this.view = callActivityHdSurfaceView;
        this.task = task;
        this.holder = holder;
    }

    @Override
    public void run() {
        // The loop condition reads only drawEnabled, so clearing that flag is what stops the
        // thread.
        while (this.view.drawEnabled) {

            // A profile change is picked up only when the view already has a profile; a null
            // streamProfile is never replaced here.
            if (this.view.streamProfile != null
                    && this.view.streamProfile != CallActivity.qualitySetting) {
                this.view.streamProfile = CallActivity.qualitySetting;
                // Profile sizes are treated as dp and converted to pixels. Both results are
                // static, so every view instance shares them.
                CallActivityHdSurfaceView.surfaceSidePx = this.view.dpToPx(this.view.streamProfile.getSide());
                CallActivityHdSurfaceView.tileSidePx = this.view.dpToPx(this.view.streamProfile.getTileSize());
                this.view.getHolder().setFixedSize(
                        (int) CallActivityHdSurfaceView.surfaceSidePx,
                        (int) CallActivityHdSurfaceView.surfaceSidePx);

                // The overlay is sized as the bitmap divided by the tile count per side; for
                // example, 640x480 with a count of 4 gives 160x120.
                this.view.overlayBitmap = Bitmap
                        .createBitmap(
                                this.view.bitmapWidth
                                        / this.view.streamProfile.getCount(),
                                this.view.bitmapHeight
                                        / this.view.streamProfile
                                                .getCount(),
                                Bitmap.Config.ARGB_8888);
            }
            Bitmap resizedBitmap;
            final ByteBuffer b = this.task.pollFrame();

            // Example: with a 100 ms frame interval, the loop sleeps 50 ms before polling again.
            if (this.view.canvas == null || b == null) {
                try {
                    Thread.sleep(CallActivity.qualitySetting
                            .getFrameIntervalMs() / 2);
                } catch (final InterruptedException e) {
                    // The interrupt flag is restored, but the loop keeps running while drawEnabled
                    // is true.
                    Thread.currentThread().interrupt();
                }
                continue;
            }

            // This is an identity comparison, so only the shared CallConstants.emptyBuffer
            // instance counts as the marker, not any empty buffer.
            if (b == CallConstants.emptyBuffer) {
                // Empty marker buffer: redraw the base bitmap
                final Canvas capturedImageCanvas = this.holder.lockCanvas();
                try {
                    synchronized (this.holder) {
                        // A null canvas from lockCanvas throws here and is logged, and only a
                        // non-null canvas is posted back in finally.
                        capturedImageCanvas.drawBitmap(this.view.bitmap,
                                this.view.matrix, null);
                    }

                } catch (final Exception e) {
                    Session.logError(CallActivityHdSurfaceView.TAG,
                            "Exception while drawing HD Canvas", e);
                } finally {
                    if (capturedImageCanvas != null) {
                        this.holder.unlockCanvasAndPost(capturedImageCanvas);
                    }
                }
            } else {
                try {
                    byte[] im = b.array();
                    // Bytes 0 and 1 are the x and y tile indices. Bytes 2 and 3 must be the JPEG
                    // start-of-image marker 0xFF 0xD8, otherwise the frame is dropped without
                    // logging. A frame needs at least four bytes for these checks.
                    if (im != null && im.length > 0 && im[2] == -1
                            && im[3] == -40) {
                        // The two index bytes are stripped so that t holds only the JPEG; for
                        // example, a 1002-byte frame gives a 1000-byte image.
                        byte[] t = new byte[im.length - 2];
                        System.arraycopy(im, 2, t, 0, t.length);

                        final BitmapFactory.Options myOptions = new BitmapFactory.Options();
                        // The overlay is created lazily so that it exists as the reuse target for
                        // decoding.
                        if (this.view.overlayBitmap == null) {
                            this.view.overlayBitmap = Bitmap
                                    .createBitmap(
                                            this.view.bitmapWidth
                                                    / this.view.streamProfile
                                                            .getCount(),
                                            this.view.bitmapHeight
                                                    / this.view.streamProfile
                                                            .getCount(),
                                            Bitmap.Config.ARGB_8888);
                        }
                        // Below API 19 a fresh bitmap is decoded for every tile. From API 19 the
                        // existing overlay is offered for reuse, which requires the mutable flag
                        // and a sample size of 1.
                        if (Build.VERSION.SDK_INT < 19) {
                            this.view.overlayBitmap = BitmapFactory
                                    .decodeByteArray(t, 0, t.length);
                        } else {
                            myOptions.inBitmap = this.view.overlayBitmap;
                            myOptions.inMutable = true;
                            myOptions.inSampleSize = 1;
                            // If the offered bitmap cannot be reused, decodeByteArray throws
                            // IllegalArgumentException, which the catch below logs.
                            this.view.overlayBitmap = BitmapFactory
                                    .decodeByteArray(t, 0, t.length, myOptions);
                        }

                        // The tile is scaled to tileSidePx on both sides, which is the per-tile
                        // size.
                        resizedBitmap = Bitmap.createScaledBitmap(
                                this.view.overlayBitmap,
                                (int) CallActivityHdSurfaceView.tileSidePx,
                                (int) CallActivityHdSurfaceView.tileSidePx,
                                false);

                        // Indices are signed bytes multiplied by the tile size; for example, tile
                        // (2,1) with 120 px tiles lands at x=240, y=120 in the offscreen canvas.
                        this.view.canvas
                                .drawBitmap(
                                        resizedBitmap,
                                        im[0]
                                                * CallActivityHdSurfaceView.tileSidePx,
                                        im[1]
                                                * CallActivityHdSurfaceView.tileSidePx,
                                        null);
                        resizedBitmap.recycle();
                    }
                } catch (IllegalArgumentException e) {
                    Session.logError(CallActivityHdSurfaceView.TAG,
                            "Issue with video.", e);
                }
            }
        }
    }
}
