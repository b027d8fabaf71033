/*
 * Runs a delayed task that opens the registration screen.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

class RegisterLaunchRunnable implements Runnable
{
	final RegisterTask2 task;

	RegisterLaunchRunnable(RegisterTask2 task)
	{
		this.task = task;
	}

	@Override
	public void run()
	{
		RegisterTask2.startRegisterActivity();
	}
}
