/*
 * Click handler for one AdvertListAdapter entry that captures every field of that entry when it is
 * built and, on click, passes them unchanged to owner.dispatchAdvertClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class UserCallClickListener implements android.view.View.OnClickListener {

	UserCallClickListener(AdvertListAdapter adapter, String fileName,
	        int taskId, long messageId,
	        byte messageType,
	        int unreadCount,
	        int advertCount,
	        boolean isThumb,
	        int userId, int updateTime,
	        String displayName, String displayImage) {

		super();
		this.owner = adapter;
		this.fileName = fileName;
		this.taskId = taskId;
		this.messageId = messageId;
		this.messageType = messageType;
		this.unreadCount = unreadCount;
		this.advertCount = advertCount;
		this.isThumb = isThumb;
		this.userId = userId;
		this.updateTime = updateTime;
		this.displayName = displayName;
		this.displayImage = displayImage;
	}

	public void onClick(View v) {
		// A tap while a voicemail plays only stops it, as in AdvertListAdapter.playIfAllowed.
		if (!owner.host.stopVoicemail()) {
			MediaStorage.getInboxDir(false);
			String fileName = this.fileName;

			// Arguments follow dispatchAdvertClick's order, which differs from the constructor's:
			// fileName moves from first place to just after isThumb.
			owner.dispatchAdvertClick(this.taskId, this.messageId, this.messageType, this.unreadCount,
			        this.advertCount, this.isThumb, this.fileName, this.userId, this.updateTime, this.displayName, this.displayImage);
		}
		return;
	}

	/**
	 * All values are captured when the listener is created, so a click dispatches the entry as it
	 * was at that time, even if the data changes later.
	 */
	final AdvertListAdapter owner;
	final String fileName;
	final int taskId;
	final long messageId;
	final byte messageType;
	final int unreadCount;
	final int advertCount;
	final boolean isThumb;
	final int userId;
	final int updateTime;
	final String displayName;
	final String displayImage;
}
