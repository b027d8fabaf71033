/*
 * Builds the AlertDialog from a prepared builder when run, and stores it in the static
 * OkDialog.dialog; OkDialog posts it to the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

import android.app.AlertDialog;

class CreateDialogTask implements Runnable {

	private final OkDialog m_this;
	private final AlertDialog.Builder builder;

	CreateDialogTask(OkDialog owner, AlertDialog.Builder builder)
	{
		m_this = owner;
		this.builder = builder;
	}


	@Override
	public void run()
	{
		OkDialog.dialog = builder.create();				
	}

}
