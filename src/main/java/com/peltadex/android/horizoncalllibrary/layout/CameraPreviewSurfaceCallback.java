/*
 * Restarts the camera preview whenever the preview surface changes. Under CallActivity.lock it
 * reattaches the activity's preview callback and calls startPreview, and it skips both when no
 * camera is open. Surface creation and destruction do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.peltadex.android.horizoncalllibrary.Session;

class CameraPreviewSurfaceCallback implements SurfaceHolder.Callback {

    final CallActivity activity;

    CameraPreviewSurfaceCallback(final CallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
            final int width, final int height) {
        // The lock is the same one PreviewFrameHandler holds while it reads CallActivity.camera,
        // so the two never touch the camera at once.
        synchronized (CallActivity.lock) {
            final Camera c = CallActivity.camera;
            try {
                if (c != null) {
                    c.setPreviewCallback(this.activity.previewCallback);
                    c.startPreview();
                }
            } catch (final Exception e) {
                Session.logError(CallActivity.TAG,
                        "Exception updateing camera in previewSurface. ", e);
            }
        }
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
    }

}
