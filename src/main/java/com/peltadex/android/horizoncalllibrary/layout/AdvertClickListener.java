/*
 * Click handler for an advert banner. It captures one row's values when the row is bound and, on
 * click, hands them unchanged to the adapter's playVoicemailIfAllowed, which decides whether to
 * play audio, open the advert screen or do nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertClickListener implements View.OnClickListener {
	
	final int messageId;
	final int direction;
	final boolean isInbound;
	final String messageText;

	final int messageType;
	final int status;
	final long headerId;
	final View itemView;
	
	final int totalBalance;
	final int currentBalance;
	
	final String largeImage;
	final String expirationDate;
	
	final AdvertListAdapter2  adapter;

	/**
	 * Arguments arrive in the order bindAdvertDetails supplies them. There the row's advert id
	 * fills headerId, the isNew flag fills isInbound and the audio path fills messageText.
	 */
	AdvertClickListener(AdvertListAdapter2  adapter, final View itemView, final int messageId, final long headerId, final int messageType, 
		final int status, final int direction, 
		final boolean isInbound, 
		final String messageText, final int totalBalance, final int currentBalance, final String largeImage,
		final String expirationDate) {
		
		this.adapter = adapter;
		
		this.itemView = itemView;
		this.messageId = messageId;
		this.headerId = headerId;
		
		this.messageType = messageType;
		this.status = status;
		this.direction = direction;
		this.isInbound = isInbound;
		this.messageText = messageText;
		
		this.totalBalance = totalBalance;
		this.currentBalance = currentBalance;
		this.largeImage = largeImage;
		this.expirationDate = expirationDate;
	}

	@Override
	public void onClick(View v) {			
		// Fields go out in the same order as playVoicemailIfAllowed's parameters, so headerId,
		// isInbound and messageText reach it as headerId, isNew and path.
		adapter.playVoicemailIfAllowed(itemView, messageId, headerId, messageType, status, direction,
				isInbound, messageText, totalBalance, currentBalance, largeImage, expirationDate);
	}
}
