/*
 * Closes the in-app purchases screen: any click on the view this listener is attached to finishes
 * the held GoogleInAppPurchasesActivity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class GoogleInAppPurchasesFinishClickListener implements View.OnClickListener {
	final GoogleInAppPurchasesActivity activity;
	
	GoogleInAppPurchasesFinishClickListener(GoogleInAppPurchasesActivity activity)
	{
		this.activity=activity;
	}
	
	@Override
    public void onClick(View v)
    {		
		activity.finish();
	}

}
