/*
 * Fetches a sticker set's preview through the inherited request. It decodes the image carried in
 * the response and hands the drawable to StickerBackgroundUpdater on the UI thread, which keeps
 * all view work off the thread that handles the response.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import org.json.JSONObject;

import com.peltadex.android.horizoncalllibrary.stickers.StickerSetPreviewRequest;

public class StickerPreviewTask extends StickerSetPreviewRequest {

	public StickerPreviewTask(Activity activity, String setId,
			boolean confirmDialog) {
		super(activity, setId, confirmDialog);
	}
	
	@Override
	protected int handleObject(JSONObject jo)
	{
		super.handleObject(jo);
		
        // Reads imageName, filled in by super.handleObject, as Base64 text and builds a bitmap
        // drawable from the decoded bytes; the method returns 0 whatever the outcome.
        byte[] decodedString = Base64.decode(imageName, Base64.DEFAULT);
        BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
		activity.runOnUiThread(new StickerBackgroundUpdater(this,background));
		
        return 0;
	}
}
