/*
 * Sends a purchase request for one sticker set and reflects its progress in that set's row. The
 * constructor finds the row by the view id the adapter gave it and shows a progress bar. When the
 * response arrives, the normal row state comes back on the UI thread. A 200 result marks the set
 * owned, swaps the icon and starts the purchase flow; any other result marks it not owned. The
 * account balance is updated from each response.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.stickers.StickerPurchaseRequest;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import org.json.JSONObject;

/**
 * A class handling download and updating the status of stickers within the Android view
 */
public class StickerStatusTask extends StickerPurchaseRequest {
	
	final StickerStoreActivity activity3;
	int itemId;
	ImageView statusImage;
	ProgressBar progressBar;
	public StickerStatusTask(StickerStoreActivity activity3, Activity activity,
			int itemId, String setId, boolean confirmDialog) {
		super(activity, setId, confirmDialog);
		this.activity3 = activity3;
		this.itemId = itemId;
		// itemId must be the id of a row now in the activity's view tree; otherwise item is null
		// and the next lookup throws.
		View item = activity3.findViewById(itemId);
		statusImage = item.findViewById(ViewIds.imageViewStatus);
		progressBar = item.findViewById(ViewIds.stickerProgressBar);
		statusImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(0);
	}
	@Override
	protected int handleObject(JSONObject jo)
	{
		super.handleObject(jo);
		activity.runOnUiThread(new StatusViewUpdater(this));
		
		// Only result code 200 counts as success.
		if(resultCode == 200) {
			Session.setStickerSetOwned(setId, true);
			activity.runOnUiThread(new StatusImageUpdater(this));
			activity3.startPurchase(activity, itemId, setId);
		} else {
			Session.setStickerSetOwned(setId, false);
		}
		
		// Runs on every response, successful or not, copying creditBalance into the account.
		CallSignaling.userAccount.setBalance(Float.valueOf((float)creditBalance).floatValue());
		return 0;
	}

}
