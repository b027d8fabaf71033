/*
 * Click handler for a row's small play button, with the same capture-and-forward behaviour as the
 * large one. It holds the row's values from bind time. A tap either stops running audio or, when
 * nothing was playing, requests playback or the advert screen through the adapter.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

class PlayClickListener2 implements View.OnClickListener {
		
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

		PlayClickListener2(AdvertListAdapter2  adapter, final String path, final int messageId, final long advertId, final byte messageType, 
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
			// A tap while audio plays ends here after stopping it, so one button both starts and
			// stops playback.
			if (!adapter.fragment.stopVoicemailIfPlaying()) {
				String filePath = MediaStorage.getInboxDir(false);
				String fullPath = filePath + path;
				
				// advertId fills onPlayRequested's headerId slot and becomes the advert id extra
				// when path is null. The relative path is forwarded, and onPlayRequested joins it
				// to the inbox directory.
				adapter.onPlayRequested(messageId, advertId, messageType, status, intDirection, isNew, path, totalBalance, 
						currentBalance, largeImage, expirationDate);
			}
		}
	}
