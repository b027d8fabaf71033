/*
 * Handler that restarts CallActivity's camera preview for the camera id carried in each message,
 * passing the activity's preview callback.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ActivityMessageHandler extends Handler {
	final CallActivity activity;

	ActivityMessageHandler(final CallActivity activity, final Looper l) {
		super(l);
		this.activity = activity;
	}

	public void handleMessage(final Message msg) {

	// msg.obj must be an Integer; any other object type throws ClassCastException here.
	final Integer cameraId = (Integer) msg.obj;
     CallActivity.restartPreview(this.activity, cameraId, activity.previewCallback);
	}
}
