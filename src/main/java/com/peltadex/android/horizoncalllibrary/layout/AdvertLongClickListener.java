/*
 * Long-click handler on an advert banner that opens the adapter's delete menu for the message id
 * captured when the row was bound.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertLongClickListener implements View.OnLongClickListener {
		
		final long advertId;
		final boolean isInbound;
		
		final AdvertListAdapter2 adapter;

		AdvertLongClickListener(AdvertListAdapter2  adapter, final long advertId, final boolean isInbound) {
			this.adapter = adapter;
			this.advertId = advertId;
			this.isInbound = isInbound;
		}

		@Override
		public boolean onLongClick(View v) {			
			adapter.showDeleteMenu(advertId, isInbound);
			
			// Returning false reports the long click as not consumed.
			return false;
		}
	}
