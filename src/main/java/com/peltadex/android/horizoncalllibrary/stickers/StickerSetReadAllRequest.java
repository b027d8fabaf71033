/*
 * Downloads a whole sticker set. handleObject builds a StickerSet from the reply's metadata and
 * registers it with Session as a style and as downloaded. It then turns each element of the
 * stickers array into a StickerItem and saves it with MediaStorage under the set id and that
 * item's variant. getEndpointPath signs /stickersetid/<id>/ and appends /readall. Array replies
 * are ignored and return 0.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerSetReadAllRequest extends AbstractRestfulTask {
	private final String className = StickerSetReadAllRequest.class.getName();
	protected String setId;
	
	public StickerSetReadAllRequest(Activity caller, String argSetId, boolean showProgress) {
		super(caller, showProgress);
		setId = argSetId;
	}

	@Override
	protected int handleArray(JSONArray results) {
		return 0;
	}

	@Override
	protected int handleObject(JSONObject json) {
		StickerSet stickerSet;
		
		try {
			// Every metadata key is required. A missing one, or a non-numeric rank or
			// previousprice, throws JSONException rethrown unchecked, before anything is
			// registered.
			String setid = json.getString("setid");
			String setname = json.getString("setname");
			String description = json.getString("description");
			String titleGraphicId = json.getString("titlegraphicid");
			String tabGraphicId = json.getString("tabgraphicid");
			int rank = json.getInt("rank");
			String dateCreated = json.getString("datecreated");
			String dateUpdated = json.getString("dateupdated");
			String termsAndConditions = json.getString("tandc");
			double previousPrice = json.getDouble("previousprice");
			String category = json.getString("category");
			String price = json.getString("price");
			String currencySymbol = json.getString("currencysymbol");
			String currencyCode = json.getString("currencycode");
			// Only the exact string "1" counts as owned, so values such as "0" or "true" give
			// false.
			boolean owned = ("1".equals(json.getString("owned")));
			
			// The currency symbol and the currency code are both passed to the set.
			stickerSet = new StickerSet(setid, setname, description, titleGraphicId, 
					tabGraphicId, rank, dateCreated, dateUpdated, termsAndConditions,
					previousPrice, category, price, currencySymbol, 
					currencyCode, owned);
			Session.addStyle(stickerSet.getSetId(), stickerSet.getJson(), stickerSet.isOwned());
			// The set is marked downloaded before its stickers are saved, so it stays marked even
			// if a later sticker fails to parse.
			Session.setStickerDownloaded(stickerSet.getSetId(), true, null);
			
			JSONArray jsonArray = json.getJSONArray("stickers");
			
			for (int i = 0; i < jsonArray.length(); i++) {
				StickerItem item;
				String suffix;
				String json1 = jsonArray.getJSONObject(i).toString();
				// The JSON-text constructor splits a full id by its own prefix. suffixOf below
				// needs that nine-character id, and a three-character id would make it throw.
				item = new StickerItem(setid, json1);
				suffix = StickerItem.suffixOf(item.getId());
				MediaStorage.saveSticker(activity, item, setid, suffix);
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
		sb.append("/readall");
		return sb.toString();
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
