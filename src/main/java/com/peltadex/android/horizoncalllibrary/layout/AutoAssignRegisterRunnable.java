/*
 * Posted to the UI thread by AutoAssignRegisterTask; runs the start fragment's startRegistration
 * step.
 */
package com.peltadex.android.horizoncalllibrary.layout;

class AutoAssignRegisterRunnable implements Runnable {
	final AutoAssignRegisterTask task;
	AutoAssignRegisterRunnable(AutoAssignRegisterTask task) {
		this.task = task;
	}

	public void run() 
	{
		task.fragment.startRegistration();
	}
}
