/*
 * Runnable that asks the call screen to open its camera preview, passing 1 and that screen's
 * preview callback.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class AvatarRefreshRunnable implements Runnable {
    final CallActivity activity;
    AvatarRefreshRunnable(CallActivity instance) {activity=instance;}

    @Override
    public void run() {
        activity.openCameraPreview(1, activity.previewCallback);
    }
}
