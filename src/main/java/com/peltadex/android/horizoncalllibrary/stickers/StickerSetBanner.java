/*
 * Reads a banner's set id and graphic id from a JSON object, removing every occurrence of the set
 * id from the graphic id and lowercasing the rest; both keys are required, otherwise JSONException
 * is thrown.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerSetBanner {
	protected String setId;	
	protected String bannerGraphicId;
	

	public StickerSetBanner(JSONObject jsonBanner) throws JSONException {		
		this.setId = jsonBanner.getString("setid");
		String bannerGraphicId = jsonBanner.getString("bannergraphicid");
		if (bannerGraphicId.contains(this.setId)) {
			bannerGraphicId = bannerGraphicId.replace(this.setId, "");
		}
		this.bannerGraphicId = bannerGraphicId.toLowerCase();		
	}

	public String getSetId() {
		return setId;
	}
	
	public String getBannerGraphicId() {
		return bannerGraphicId;
	}

}
