/*
 * Click handler that tells GiftCentreActivity to show its how adverts, then sets highlighting on
 * the three shared tab labels.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GiftCentreAltClickListener implements View.OnClickListener
{
	final GiftCentreActivity activity;
	GiftCentreAltClickListener(GiftCentreActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
		activity.showHowAdverts();
		
		// All three labels are set on each click, so howTextView ends up the only highlighted one
		// whichever tab was selected before.
		activity.unhighlightText(GiftCentreActivity.activeTextView);
		activity.unhighlightText(GiftCentreActivity.completedTextView);
		activity.highlightText(GiftCentreActivity.howTextView);

    }
}
