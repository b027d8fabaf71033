/*
 * Closes the gift centre: any click on the view this listener is attached to finishes the held
 * GiftCentreActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GiftCentreFinishClickListener implements View.OnClickListener
{
	final GiftCentreActivity activity;
	
	GiftCentreFinishClickListener(GiftCentreActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
