/*
 * Handler for the delete menu's button. It deletes the captured message id, reloads the fragment's
 * list and then closes the dialog held in the adapter's contextMenu field, which showDeleteMenu
 * sets before showing it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
		
		final long advertId;
		final boolean isInbound;
		
		final AdvertListAdapter2 adapter;

		DeleteClickListener(AdvertListAdapter2  adapter, final long advertId, final boolean isInbound) {
			this.adapter = adapter;
			this.advertId = advertId;
			this.isInbound = isInbound;
		}

		@Override
		public void onClick(View v) {			
			adapter.deleteAdvert(advertId, isInbound);
			adapter.fragment.refresh();
			adapter.contextMenu.close();
		}
	}
