/*
 * On any message, stops the animation on the static MoreActivity.syncContactsButton; message
 * contents are ignored and a null button is skipped.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Handler;
import android.os.Message;

final class ClearSyncContactsAnimationHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		if (MoreActivity.syncContactsButton != null){
			MoreActivity.syncContactsButton.clearAnimation();
		}
	}
}
