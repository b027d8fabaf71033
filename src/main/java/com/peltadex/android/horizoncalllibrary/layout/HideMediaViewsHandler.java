/*
 * Handler that, on any message, hides CallActivity's video-call button, in-call quick picture
 * button and preview image.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

final class HideMediaViewsHandler extends Handler {
	HideMediaViewsHandler(Looper l) {
		super(l);

	}

	public void handleMessage(Message msg) {
		CallActivity.videoCallButton.setVisibility(View.GONE);
		CallActivity.inCallQuickPicButton.setVisibility(View.GONE);
		CallActivity.previewImageView.setVisibility(View.GONE);
	}
}
