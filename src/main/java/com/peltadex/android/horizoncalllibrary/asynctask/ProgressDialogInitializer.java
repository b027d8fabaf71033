/*
 * Builds an indeterminate "please wait" progress dialog for the given activity and stores it in
 * the task's progressDialog3 field. As a Runnable, it can be posted to run on the activity's UI
 * thread.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

class ProgressDialogInitializer implements Runnable{

	final AbstractRestfulTask task;
	final Activity activity;
	
	ProgressDialogInitializer(AbstractRestfulTask task, Activity activity){
		this.task = task;
		this.activity = activity;
	}
	
	@Override
	public void run() {
		task.progressDialog3 = new ProgressDialog(activity);
		task.progressDialog3.setIndeterminate(true);
		task.progressDialog3.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));

	}

}
