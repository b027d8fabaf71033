/*
 * Click listener for OptionsMenuDialog's cancel button; a click calls close, which cancels the
 * dialog and clears the shared showing flag.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.view.View;

class OptionsMenuCancelListener implements View.OnClickListener {

	private final OptionsMenuDialog menu;
	
	OptionsMenuCancelListener(OptionsMenuDialog owner)
	{
		menu = owner;
	}
	
	@Override
	public void onClick(final  View v)
	{
		menu.close();
	}

}
