/*
 * Closes the advert screen: any click on the view this listener is attached to finishes the held
 * AdvertActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class AdvertFinishClickListener implements View.OnClickListener
{
	final AdvertActivity activity;
	
	AdvertFinishClickListener(AdvertActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
