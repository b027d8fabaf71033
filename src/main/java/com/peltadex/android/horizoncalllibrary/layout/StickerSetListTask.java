package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import org.json.JSONObject;

import com.peltadex.android.horizoncalllibrary.stickers.StickerHeadersRequest;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSetBanner;

/**
 * A class to assist in downloading and populating the sticker set list to the store
 */
public class StickerSetListTask extends StickerHeadersRequest{

	final StickerStoreActivity activity2;
	
	public StickerSetListTask(StickerStoreActivity activity2, Activity activity,
			String previous, boolean getAll) {
		// getAll asks for every set of the store (the "all" filter), not only those of the filter given
		super(activity, getAll ? "all" : previous, getAll);
		this.activity2 = activity2;
	}

	@Override
	protected int handleObject(JSONObject jo)
	{
		try {
			super.handleObject(jo);
			StickerSetBanner nextBanner;
			JSONObject currentBanner;
			// Records each banner's graphic id in purchasedIds after the base class has parsed the
			// response.
			for (int i=0; i < banners.length(); i++) {
				currentBanner = (JSONObject) banners.get(i);
				nextBanner = new StickerSetBanner(currentBanner);
				activity2.purchasedIds.add(nextBanner.getBannerGraphicId());
			}
			
			// Changing views must happen on the UI thread, so the updates are posted there.
			activity.runOnUiThread(new StickerSetListUpdater(this));
	        return 0;
		} catch (Throwable t) {
			// Rethrows any failure unchanged, including checked ones, without wrapping it.
			throw sneakyThrow(t);
		}
	}

	// Rethrows checked exceptions (such as JSONException) unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
