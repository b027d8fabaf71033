package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.Strings;

class StickerSetBuyListener implements View.OnClickListener {
	
	final StickerSetAdapter adapter;
	final boolean owned;
	final boolean free;
	final boolean installed;
	final int id;
	final String stickerId; 
	final String price;
	
	StickerSetBuyListener(StickerSetAdapter adapter, boolean owned, boolean free, boolean installed,
											int id, String stickerId, String price) {
		this.adapter = adapter;
		this.owned = owned;
		this.free = free;
		this.installed = installed;
		this.id = id;
		this.stickerId = stickerId;
		this.price = price;		
	}
		
	@Override
	public void onClick(View v) {	
		// An owned set not yet downloaded downloads. Free or zero-price sets start at once, and
		// paid sets first show a confirmation with the price filled in.
		if(owned && !free) {
			adapter.activity.startPurchase(adapter.context, id, stickerId);
		} else if(!owned) {
			if(free || installed) {
				adapter.activity.startPurchase(adapter.context, id, stickerId);
			} else {
				String message = Strings.purchaseConfirmation.replace("{price}", price);
				StickerPurchaseDialog spd = new StickerPurchaseDialog(adapter.activity, adapter.context,  
						id, stickerId, message);
				
				spd.show();
			}
		}
	}

}
