/*
 * Stops the registration task's loading when the dialog it is attached to is dismissed; with a
 * null task, dismissal does nothing.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class RegisterDismissListener implements DialogInterface.OnDismissListener
{
	final RegisterActivity activity;
	
	final RegisterTask callback;
	
	
	RegisterDismissListener(RegisterActivity activity,RegisterTask callback)
	{
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		if(callback != null)
		{
			callback.stopLoading();
		}
	}
	
}
