/*
 * Holds one sticker set's catalogue data, built either from explicit values or from a server JSON
 * object, and keeps a JSON string of it in json. The JSON constructor strips the set id out of
 * graphic ids, lowercases them and counts the stickers array. The value constructor serialises its
 * own fields through toJson. Sets compare by creation date with the newest first, so a sorted list
 * puts the latest set at the front.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import com.peltadex.android.horizoncalllibrary.Session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements raw Comparable, so compareTo casts its argument and throws ClassCastException for
 * anything that is not a StickerSet.
 */
public class StickerSet implements Comparable {
	protected String setId;
	protected String setName;
	protected String description;
	protected String titleGraphicId;
	protected String tabGraphicId;
	protected int rank;
	protected String dateCreated;
	protected String dateUpdated;
	protected String termsAndConditions;
	protected double previousPrice;
	protected String category;
	protected String price;
	protected String currencySymbol;
	protected String currencyCode;
	protected boolean owned = false;
	protected int stickerCount;
	/**
	 * Serialised form of the set: the incoming JSON text, or the toJson output from the value
	 * constructor, or null if that serialisation failed.
	 */
	protected String json;
	

	public StickerSet(
			String setId,
			String setName,
			String description,
			String titleGraphicId,
			String tabGraphicId,
			int rank,
			String dateCreated,
			String dateUpdated,
			String termsAndConditions,
			double previousPrice,
			String category,
			String price,
			String currencySymbol,
			String currencyCode,
			boolean owned	
	) {
		this.setId = setId;
		this.setName = setName;
		this.description = description;
		this.titleGraphicId = titleGraphicId;
		this.tabGraphicId = tabGraphicId;
		this.rank = rank;
		this.dateCreated = dateCreated;
		this.dateUpdated = dateUpdated;
		this.termsAndConditions = termsAndConditions;
		this.previousPrice = previousPrice;
		this.category = category;
		this.price = price;
		this.currencySymbol = currencySymbol;
		this.currencyCode = currencyCode;
		this.owned = owned;
		
		// On a JSONException the error is only logged and json stays null, so construction still
		// succeeds.
		try {
			this.json = toJson();			
		} catch (JSONException e) {
			Session.logError("StickerSet", "Error generating JSON", e);		
		}
	}
	
	/**
	 * Every key read with getString, getInt or getDouble is required, and a missing one throws
	 * JSONException. json is captured first, so it keeps the raw input including the stickers
	 * array.
	 */
	public StickerSet(JSONObject jsonSet) throws JSONException {
		this.json = jsonSet.toString();
		this.setId = jsonSet.getString("setid");
		this.setName = jsonSet.getString("setname");
		this.description = jsonSet.getString("description");
		String titleGraphicId = jsonSet.getString("titlegraphicid");
		// Every occurrence of the set id is removed and the rest lowercased, e.g. set id "ab" and
		// "abTitle" give "title".
		if (titleGraphicId.contains(this.setId)) {
			titleGraphicId = titleGraphicId.replace(this.setId, "");
		}
		this.titleGraphicId = titleGraphicId.toLowerCase();
		
		if (jsonSet.has("tabgraphicid")) {
			String tabgraphicid = jsonSet.getString("tabgraphicid");
			if (tabgraphicid != null) {
				if (tabgraphicid.contains(this.setId)) {
					tabgraphicid = tabgraphicid.replace(this.setId, "");
				}
				this.tabGraphicId = tabgraphicid.toLowerCase();	
			}
		} else {
			// When the key is absent, a fixed default id is used instead.
			this.tabGraphicId = "fff";
		}
		
		this.rank = jsonSet.getInt("rank");
		this.dateCreated = jsonSet.getString("datecreated");
		this.dateUpdated = jsonSet.getString("dateupdated");
		this.termsAndConditions = jsonSet.getString("tandc");
		this.previousPrice = jsonSet.getDouble("previousprice");
		this.category = jsonSet.getString("category");
		this.price = jsonSet.getString("price");
		this.currencySymbol = jsonSet.getString("currencysymbol");
		this.currencyCode = jsonSet.getString("currencycode");
		// Only the exact string "1" marks the set owned; any other value leaves owned false.
		if ("1".equals(jsonSet.getString("owned"))) {
			this.owned = true;
		}
		
		// stickerCount stays 0 when the array is absent, and for every set made by the value
		// constructor.
		if (jsonSet.has("stickers")) {
			JSONArray jsonStickers = jsonSet.getJSONArray("stickers");
			this.stickerCount = jsonStickers.length();
		}
	}
	
	/**
	 * Returns 0 when either date is null or fails to parse, so such sets tie. The result is
	 * negated: if this set was created later, d1.compareTo(d2) is 1 and the method returns -1,
	 * placing it first.
	 */
	public int compareDateCreated(StickerSet o) {
		int result = 0;
		if (this.dateCreated != null && o.getDateCreated() != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
			try {
				Date d1 = sdf.parse(this.dateCreated);
				Date d2 = sdf.parse(o.getDateCreated());
				result = d1.compareTo(d2);
			} catch (ParseException e) {
				
			}
		}
		
		return result * -1;
	}
	
	/**
	 * Writes the keys the JSON constructor reads, without the stickers array; owned is written as
	 * a JSON boolean.
	 */
	protected String toJson () throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("setid", setId);
		jo.put("setname", setName);
		jo.put("description", description);
		jo.put("titlegraphicid", titleGraphicId);
		jo.put("tabgraphicid", tabGraphicId);
		jo.put("rank", rank);
		jo.put("datecreated", dateCreated);
		jo.put("dateupdated", dateUpdated);
		jo.put("tandc", termsAndConditions);
		jo.put("previousprice", previousPrice);
		jo.put("category", category);
		jo.put("price", price);
		jo.put("currencysymbol", currencySymbol);
		jo.put("currencycode", currencyCode);
		jo.put("owned", owned);
		
		return jo.toString();
	}

	public String getSetId() {
		return setId;
	}

	public String getSetName() {
		return setName;
	}

	/**
	 * Delegates to compareDateCreated, so the natural order is newest first and ignores rank.
	 */
	@Override
	public int compareTo(Object another) {		
		return this.compareDateCreated((StickerSet)another);
	}
	
	public String getTitleGraphicId() {
		return titleGraphicId;
	}

	public String getTabGraphicId() {
		return tabGraphicId;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getDateUpdated() {
		return dateUpdated;
	}
	
	public String getPrice() {
		return price;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
	
	public int getStickerCount() {
		return stickerCount;
	}

	public boolean isOwned() {
		return owned;
	}
	
	public String getJson() {
		return json;
	}
}
