/*
 * Adds only a constructor to SendPictureTask. The messages screen is passed as both of its first
 * two arguments, and the picture name and the three flags are passed on unchanged.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

/**
 * Sends a picture, such as the profile picture, to the open chat's recipient off the UI thread.
 */
public class ImageLoadTask extends SendPictureTask {

	public ImageLoadTask(Activity activity, MessagesActivity messagesActivity, String pictureName, boolean forceSend, boolean saveLocal, boolean notify) {
		super(messagesActivity, messagesActivity, pictureName, forceSend, saveLocal, notify);
	}
}
