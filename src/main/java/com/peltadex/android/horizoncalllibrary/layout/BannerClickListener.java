/*
 * Click handler for an advert row's banner, holding the row values captured in createAdvertView. A
 * tap stops any running playback; if nothing was playing, it asks the adapter to play the row's
 * audio or open its advert screen.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class BannerClickListener implements View.OnClickListener {
		
		final int messageId;
		final byte messageType;
		final int intDirection;
		final int status;
		final boolean isNew;
		final String path;
		
		final int totalBalance;
		final int currentBalance;
		final long advertId; 
		final String largeImage;
		final String expirationDate;
		
		final AdvertListAdapter2 adapter;

		BannerClickListener(AdvertListAdapter2  adapter, final String path, final int messageId, final long advertId, final byte messageType, 
				final int status, final int intDirection, final boolean isNew, 
				final int totalBalance, final int currentBalance, final String largeImage, final String expirationDate) {
			this.adapter = adapter;
			this.path = path;
			this.messageId = messageId;
			this.advertId = advertId;
			this.messageType = messageType;
			this.intDirection = intDirection;
			this.status = status;
			this.isNew = isNew;
			
			this.totalBalance = totalBalance;
			this.currentBalance = currentBalance;
			this.largeImage = largeImage;
			this.expirationDate = expirationDate;
		}

		@Override
		public void onClick(View v) {			
			// stopVoicemailIfPlaying returns true only when it actually stopped playback, so such
			// a tap does nothing more.
			if (!adapter.fragment.stopVoicemailIfPlaying()) {
				String filePath = MediaStorage.getInboxDir(false);
				String fullPath = filePath + path;
				
				// advertId fills onPlayRequested's headerId slot, so a row with a null path opens
				// the advert screen with this id. The relative path is passed, and onPlayRequested
				// prefixes the inbox directory itself.
				adapter.onPlayRequested(messageId, advertId, messageType, status, intDirection, isNew, path, totalBalance, 
						currentBalance, largeImage, expirationDate);
			}
		}
	}
