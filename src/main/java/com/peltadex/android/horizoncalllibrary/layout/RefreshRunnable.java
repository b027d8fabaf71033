package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Tells the contacts adapter its data changed; refresh posts it to the UI thread.
 */
class RefreshRunnable implements Runnable {

	final ContactsListAdapter adapter;
	


	RefreshRunnable(final ContactsListAdapter a) {
		adapter = a;
	}

	public void run() {
		adapter.notifyDataSetChanged();
	}
	
	

	
	
}
