/*
 * Task that reloads the matching contacts list through the contacts fragment when it runs.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class MainStartRunnable implements Runnable
{
	final MainActivity activity;

	MainStartRunnable(final MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		ContactsFragment.loadMatchingContacts();
	}
}
