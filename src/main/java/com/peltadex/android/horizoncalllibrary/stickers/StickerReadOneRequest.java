/*
 * Downloads one sticker by its full id and stores it. handleObject parses the reply into a
 * StickerItem, records its JSON through Session under the set prefix and variant, saves it with
 * MediaStorage, then posts MessagesRefreshNotifier to redraw the messages list. Array replies
 * return -1 and store nothing.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerReadOneRequest extends AbstractRestfulTask {
	protected String stickerId;
	
	public StickerReadOneRequest(Activity caller, String argStickerId, boolean showProgress) {
		super(caller, showProgress);
		stickerId = argStickerId;
	}

	@Override
	protected int handleArray(JSONArray results) {
		return -1;
	}

	@Override
	protected int handleObject(JSONObject json) {
		StickerItem item;
		
		String suffix = StickerItem.suffixOf(stickerId);
		// The variant is passed as the set key, so a short reply id is resolved against that
		// folder. setId below is computed the same way as suffix and holds the variant too.
		item = new StickerItem(suffix, json);
		String setId = StickerItem.suffixOf(stickerId);
		String setName = StickerItem.prefixOf(stickerId);
		Session.addOrUpdateSticker(setName, suffix, json.toString());
		MediaStorage.saveSticker(activity, item, setName, setId);
		activity.runOnUiThread(new MessagesRefreshNotifier(this));
		return 0;
	}

	@Override
	protected String getEndpointPath() {
		StringBuilder sb = new StringBuilder(super.buildUrlPath());
		sb.append("/stickerid/" + stickerId);
		String signature = signRequest(sb.toString() + "/");
		sb.append(signaturePath + signature);
		sb.append("/readone");
		return sb.toString();
	}	
}
