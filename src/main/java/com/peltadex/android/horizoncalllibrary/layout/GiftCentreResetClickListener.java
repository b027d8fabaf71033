/*
 * Click handler that tells GiftCentreActivity to show its consumed adverts and marks
 * completedTextView as the selected tab label.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GiftCentreResetClickListener implements View.OnClickListener
{
	final GiftCentreActivity activity;
	GiftCentreResetClickListener(GiftCentreActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
		activity.showConsumedAdverts();
		
		// All three labels are set on each click, so completedTextView ends up the only
		// highlighted one whichever tab was shown before.
		activity.unhighlightText(GiftCentreActivity.activeTextView);
		activity.highlightText(GiftCentreActivity.completedTextView);
		activity.unhighlightText(GiftCentreActivity.howTextView);
    }
}
