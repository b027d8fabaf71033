/*
 * When run, shows a message dialog with an empty title and the stored text on the task's activity.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;

class ErrorDialogRunnable implements Runnable{
	
	final String msg;	
	final RestfulTask task;
	
	ErrorDialogRunnable(RestfulTask task, String msg){
		this.task = task;
		this.msg = msg;
	}
	
	@Override
	public void run() {
		new MessageDialog(task.getActivity(), "", msg).show();
	}

}
