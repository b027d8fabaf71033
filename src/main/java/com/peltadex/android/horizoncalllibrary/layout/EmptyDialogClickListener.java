/*
 * Dialog button listener that ignores the click and the button that was pressed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.content.DialogInterface;

class EmptyDialogClickListener implements DialogInterface.OnClickListener
{
	final LinkSimActivity activity;

	EmptyDialogClickListener(final LinkSimActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which)
	{

	}
}
