/*
 * On click, opens the contact chooser through the static openContactChooser, then finishes this
 * quick chooser activity.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class QuickContactConfirmListener implements View.OnClickListener 
{
	final QuickContactChooserActivity activity;
    QuickContactConfirmListener(QuickContactChooserActivity activity)
    {
    	this.activity = activity;
    }

	public void onClick(View v)
	{
        QuickContactChooserActivity.openContactChooser();
        this.activity.finish();
	}
}
