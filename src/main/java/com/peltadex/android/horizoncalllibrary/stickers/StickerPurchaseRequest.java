/*
 * Requests the purchase of a sticker set. getEndpointPath builds the signed /stickersetid/<id>/
 * URL ending in /purchase. handleObject reads the credit balance, result code and both messages
 * from the reply. A code other than 200 posts a PurchaseFailureNotifier to the UI thread, which
 * shows the display message in a dialog. Array replies are ignored and return 0.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerPurchaseRequest extends AbstractRestfulTask {
	private final String className = StickerPurchaseRequest.class.getName();
	protected String setId;
	protected  String displayMessage;
	protected String systemMessage;
	protected double creditBalance;
	protected int resultCode;
	
	public StickerPurchaseRequest(Activity caller, String argSetId, boolean showProgress) {
		super(caller, showProgress);
		setId = argSetId;
	}

	@Override
	protected int handleArray(JSONArray results) {
		return 0;
	}

	@Override
	protected int handleObject(JSONObject json) {
		try {
			creditBalance = json.getDouble("creditbalance");
			// All four keys are required. A missing one throws JSONException through sneakyThrow
			// before the code check, so no dialog appears.
			resultCode = json.getInt("code");
			displayMessage = json.getString("displayMessage");
			systemMessage = json.getString("systemMessage");
			
			if (resultCode != 200) {
				String cause = displayMessage;
		        activity.runOnUiThread(new PurchaseFailureNotifier(this, cause));
			}
		} catch(Throwable exception) {
			throw sneakyThrow(exception);
		}
		return 0;
	}

	@Override
	protected String getEndpointPath() {
		String signature;
		String baseUrl = super.buildUrlPath();
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("/stickersetid/" + setId);
		signature = signRequest(sb.toString() + "/");
		sb.append(signaturePath + signature);
		sb.append("/purchase");
		return sb.toString();
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
