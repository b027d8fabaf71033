/*
 * Holds one sticker's id, image bytes, storage path and JSON. It is built from a bare id, from
 * JSON text or a JSONObject for a set, or from separate parts. suffixOf and prefixOf split a full
 * id at index 6. parseJson also accepts a short id, which it treats as the variant within
 * setPrefix. persist stores the JSON text through Session under the set prefix and the variant.
 */
package com.peltadex.android.horizoncalllibrary.stickers;

import android.util.Base64;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerItem {
	protected String id;
	/**
	 * Decoded from the JSON image field. It is null when that field is absent or not valid Base64.
	 */
	protected byte[] imageBytes;
	/**
	 * The set's folder from MediaStorage followed by the three-character variant.
	 */
	protected String path;
	protected JSONObject json;
	protected String url;
	protected String altText;
	protected String imageType;
	protected String variant;
	/**
	 * Lower-cased set key. parseJson uses it for the path of a short id, and persist stores under
	 * it.
	 */
	protected String setPrefix;

// sticker ids are 9 characters; prefix (stylecode) plus 3 digits
// ...the three digits are 000 - fff
	public StickerItem(String argId) {
		// An id shorter than nine characters makes suffixOf throw. This constructor leaves json
		// and path unset.
		id = argId;
		variant = suffixOf(id);
		setPrefix = prefixOf(id);
	}

	public StickerItem(String stickerKey, String contents) throws JSONException {
		setPrefix = stickerKey.toLowerCase();
		json = new JSONObject(contents);
		parseJson(json);
	}

	public StickerItem(String argStickerKey, String partialStickerId,
			String argImageType, String argAltText) throws JSONException {
		setPrefix = argStickerKey.toLowerCase();
		variant = partialStickerId;
		// Example: key "ABCDEF" and variant "0a1" give id "abcdef0a1". The folder lookup below
		// uses the key before lower-casing.
		id = setPrefix + variant;
		imageType = argImageType;
		path = MediaStorage.getStickerFolder(argStickerKey) + suffixOf(id);
		altText = argAltText;
		populateJson(id, imageType, altText);
	}

	public StickerItem(String argStickerSetKey, JSONObject argJson) {
		setPrefix = argStickerSetKey.toLowerCase();
		json = argJson;
		parseJson(json);
	}

	/**
	 * Example: "ABCDEF0A1" gives "0a1". Keys shorter than nine characters throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String suffixOf(String key) {
		return key.substring(6, 9).toLowerCase();
	}

	public static String prefixOf(String key) {
		return key.substring(0, 6).toLowerCase();
	}

	/**
	 * Joins the last two slash-separated parts with nothing between them, so "a/b/c" gives "bc".
	 * Input must contain a slash, or parts[i - 1] is out of range.
	 */
	public static String lastTwoPathParts(String aPath) {
		String r = "";
		if (!StringUtils.isEmpty(aPath)) {
			int i;
			String[] parts = aPath.split("/");
			i = parts.length - 1;
			r = parts[i - 1] + parts[i];
		}
		return r;
	}

	/**
	 * Writes only the keys parseJson reads back, so an item built from parts persists without
	 * image or url.
	 */
	protected void populateJson(String argId, String argImageType, String argAltText)
			throws JSONException {
		json = new JSONObject();
		json.put("id", argId.toLowerCase());
		json.put("alttext", argAltText);
		json.put("imagetype", argImageType);
	}

	protected void parseJson(JSONObject json) {
		try {
			// id and imagetype are required, and a missing one throws JSONException rethrown
			// unchecked. alttext falls back to Strings.defaultAltText.
			id = json.getString("id");
			
			if (json.has("alttext")) {
				altText = json.getString("alttext");
			} else {
				altText = Strings.defaultAltText;
			}
			
			imageType = json.getString("imagetype");

			// An id longer than 3 is treated as a full id and split. A short id is the variant and
			// is used as the file name within the set folder.
			if (id.length() > 3) {
				path = MediaStorage.getStickerFolder(prefixOf(id))
						+ suffixOf(id);
			} else {
				path = MediaStorage.getStickerFolder(setPrefix) + id.toLowerCase();
			}

			if (json.has("image")) {
				String encodedData = json.getString("image");
				try {
					// Flag 0 is Base64.DEFAULT. Bad data leaves imageBytes null, so getImageSize
					// reports 0.
					imageBytes = Base64.decode(encodedData, 0);
				} catch (IllegalArgumentException e) {
					imageBytes = null;
				}
			}
			
			if (json.has("url")) {
				url = json.getString("url");
			}
		} catch (Throwable exception) {
			throw sneakyThrow(exception);
		}
	}

	public byte[] getIdBytes() {
		// Uses the id as stored, without the lower-casing that getId applies, in the platform
		// default charset.
		return id.toString().getBytes();
	}

	public String getId() {
		return id.toLowerCase();
	}

	public String getAltText() {
		return altText;
	}

	public String getPath() {
		return path;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}
	
	public int getImageSize() {
		return (imageBytes == null ? 0 : imageBytes.length);
	}

	/**
	 * A full id is cut to characters 6 to 8, and a short id is used as is. Returns false for empty
	 * JSON text, otherwise Session's result.
	 */
	public boolean persist() {
		boolean result = true;
		String key;

		if (StringUtils.isEmpty(json.toString())) {
			result = false;
		} else {
			key = id;
			if (id.length() > 3) {
				key = suffixOf(id);
			}

			result = Session.addOrUpdateSticker(setPrefix, key, json.toString());
		}
		return result;
	}

	// Rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
