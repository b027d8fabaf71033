/*
 * Starts a purchase from a product row; each row gets its own listener holding that row's
 * ProductDetails and reaches the purchases activity through the adapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.IntentSender;
import android.os.RemoteException;
import android.view.View;

import com.peltadex.android.horizoncalllibrary.billing.ProductDetails;

class GoogleProductClickListener implements View.OnClickListener {
	final ProductDetails info;
	final GoogleProductListAdapter adapter;
	
	GoogleProductClickListener(GoogleProductListAdapter adapter,ProductDetails info) {
		this.adapter = adapter;
		this.info=info;
	}

	@Override
	public void onClick(View v) {
		try {
			// Both exceptions purchaseSku can throw are caught here, and the click then does
			// nothing further.
			adapter.activity.purchaseSku(info.productId);
		} catch (RemoteException e) {
		} catch (IntentSender.SendIntentException e) {
		}
	}

}
