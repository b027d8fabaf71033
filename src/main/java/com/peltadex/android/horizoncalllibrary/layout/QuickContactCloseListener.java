/*
 * Click listener that finishes the quick contact chooser activity, closing it without any other
 * action.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class QuickContactCloseListener implements View.OnClickListener 
{
	final QuickContactChooserActivity activity;
    QuickContactCloseListener(QuickContactChooserActivity activity)
    {
    	this.activity = activity;
    }

	public void onClick(View v)
	{
        activity.finish();
	}
}
