/*
 * Runnable posted by OkDialog.show to the UI thread; it shows the shared static OkDialog.dialog.
 */
package com.peltadex.android.horizoncalllibrary.dialogs;

class ShowDialogTask implements Runnable {

	@SuppressWarnings("unused")
	private final OkDialog m_this;

	ShowDialogTask(OkDialog owner)
	{
		m_this = owner;
	}


	@Override
	public void run()
	{
		OkDialog.dialog.show();					
	}

}
