/*
 * Reveals the enter-code button; RegisterTask posts it through runOnUiThread after a SUCCESS
 * response, so the view changes on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class ShowViewRunnable implements Runnable
{
	final RegisterTask task;
	
	ShowViewRunnable(RegisterTask task)
	{
		this.task = task;
	}
	
	@Override
	public void run()
	{
		task.registerActivity.enterCodeButton.setVisibility(View.VISIBLE);
	}
}
