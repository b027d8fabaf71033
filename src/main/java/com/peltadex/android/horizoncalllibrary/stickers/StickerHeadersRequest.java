/*
 * Fetches sticker set headers and banners for a filter. getEndpointPath builds the signed URL, and
 * handleObject parses a response object. handleArray hands each element of an array reply to
 * handleObject. Each set is registered through Session.addStyle and appended to stickerSetList,
 * while banners and stickerSets hold the arrays from the last object parsed.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// RESTful getter for sticker set headers and banners matching a filter.
//
public class StickerHeadersRequest extends AbstractRestfulTask {
	public ArrayList<StickerSet> stickerSetList;
	protected String filter;
	protected JSONArray stickerSets;
	public JSONArray banners;
	
	public StickerHeadersRequest(Activity caller, String argFilter, boolean showProgress) {
		super(caller, showProgress);
		stickerSetList = new ArrayList<StickerSet>();
		isArrayResponse = false;
		filter = argFilter;
	}

	@Override
	protected int handleArray(JSONArray results) {
		try {
			int i;
			
			for (i = 0; i < results.length(); i++) {
				// Every element must carry both arrays. Each later element overwrites banners,
				// while its sets are appended to the list.
				handleObject(results.getJSONObject(i));
			}
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
		return 0;
	}

	@Override
	protected int handleObject(JSONObject json) {
		try {
			// A missing banners or stickersets key throws JSONException, which sneakyThrow
			// rethrows unchecked. Sets added before the failure stay in the list.
			banners = json.getJSONArray("banners");
			stickerSets = json.getJSONArray("stickersets");

			StickerSet stickerSet;
			for (int i = 0; i < stickerSets.length(); i++) {
				stickerSet = new StickerSet(stickerSets.getJSONObject(i));
				Session.addStyle(stickerSet.getSetId(), stickerSet.getJson(), stickerSet.isOwned());
				stickerSetList.add(stickerSet);
			}
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
		return 0;
	}

	@Override
	protected String getEndpointPath() {
		StringBuilder sb = new StringBuilder(super.buildUrlPath());
		sb.append("/filter/");
		sb.append(filter);
		// The signature covers the path through the filter plus a trailing slash. The signature
		// segment and /headers are appended after it, so the order of these appends matters.
		String signature = signRequest(sb.toString() + "/");
		sb.append(signaturePath + signature);
		sb.append("/headers");
		return sb.toString();
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
