/*
 * Switches the gift centre to its active adverts on click, highlighting activeTextView and
 * unhighlighting completedTextView and howTextView, all static fields of GiftCentreActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GiftCentreClickListener implements View.OnClickListener {

	final GiftCentreActivity activity;
	
	GiftCentreClickListener(GiftCentreActivity activity) {
		super();
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.showActiveAdverts();
		activity.highlightText(GiftCentreActivity.activeTextView);
		activity.unhighlightText(GiftCentreActivity.completedTextView);
		activity.unhighlightText(GiftCentreActivity.howTextView);
	}

}
