/*
 * Requests a sticker set's preview. getEndpointPath signs the path through the set id and appends
 * /preview. handleObject keeps the reply's id and image name in stickerId and imageName. Array
 * replies return -1.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerSetPreviewRequest extends AbstractRestfulTask {
	protected String setId;
	protected String stickerId;
	protected String imageName;
	
	public StickerSetPreviewRequest(Activity caller, String argSetId, boolean showProgress) {
		super(caller, showProgress);
		setId = argSetId;
	}

	@Override
	protected int handleArray(JSONArray results) {
		return -1;
	}

	@Override
	protected int handleObject(JSONObject json) {
		try {
			// Both keys are required. A missing one throws JSONException, which sneakyThrow
			// rethrows unchecked.
			stickerId = json.getString("id");
			imageName = json.getString("image");
		} catch(Throwable exception) {
			throw sneakyThrow(exception);
		}
		return 0;
	}

	@Override
	protected String getEndpointPath() {
		StringBuilder sb = new StringBuilder(super.buildUrlPath());
		sb.append("/stickerSetid/" + setId);

		// The signature covers the path through the set id plus a trailing slash, before the
		// signature segment and /preview are appended.
		String signature = signRequest(sb.toString() + "/");
		sb.append(signaturePath + signature);
		sb.append("/preview");
		return sb.toString();
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
