/*
 * Holds one advert row's data and forwards it when the row is tapped. If the owner's host stops a
 * playing voicemail, the tap ends there. Otherwise it calls MediaStorage.getInboxDir(false) first
 * and then passes every stored value to the owner's dispatchAdvertClick.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class ActionClickListener implements View.OnClickListener {
	final AdvertListAdapter owner;
	final String title;
	final int type;
	final long id;
	final byte flag;
	final int count;
	final int position;
	final boolean enabled;
	final int level;
	final int status;
	final String label;
	final String detail;

	ActionClickListener(AdvertListAdapter owner, String title, int type, long id, byte flag, int count, int position, boolean enabled, int level,
			int status, String label, String detail) {
		this.owner = owner;
		this.title = title;
		this.type = type;
		this.id = id;
		this.flag = flag;
		this.count = count;
		this.position = position;
		this.enabled = enabled;
		this.level = level;
		this.status = status;
		this.label = label;
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// A tap while a voicemail plays only stops it, as in AdvertListAdapter.playIfAllowed.
		if (!owner.host.stopVoicemail()) {
			MediaStorage.getInboxDir(false);
			// The order differs from the constructor: type through enabled come first, then title,
			// then level, status, label and detail.
			owner.dispatchAdvertClick(type, id, flag, count, position, enabled, title, level, status, label, detail);
		}
	}

}
