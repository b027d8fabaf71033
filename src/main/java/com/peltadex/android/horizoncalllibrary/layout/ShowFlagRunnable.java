/*
 * Runnable that sets the settings fragment's static first-run flag to true when run.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class ShowFlagRunnable implements Runnable
{
	final SettingsFragment fragment;

	ShowFlagRunnable(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void run()
	{
		SettingsFragment.firstRun = true;
	}
}
