/*
 * Runs an async task that reaches its activity only through a weak reference and can show an
 * indeterminate "please wait" dialog while it runs. The constructor builds the dialog while the
 * activity is still known. onPreExecute shows the dialog only if the activity still exists and is
 * not finishing. onPostExecute cancels the dialog if it is showing.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

import java.lang.ref.WeakReference;

public abstract class ActivityTask<Params, Progress, Results> extends SafeAsyncTask<Params, Progress, Results> {

	/**
	 * Weak, so a running task does not keep a destroyed activity alive; getActivity can therefore
	 * return null at any point.
	 */
	protected WeakReference<Activity> activityRef = null;
	protected ProgressDialog progressDialog = null;
	
	public ActivityTask(Activity activity, boolean showProgress){
		this.activityRef = new WeakReference<Activity>(activity);
		if (showProgress){
			this.progressDialog = new ProgressDialog(activity);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCanceledOnTouchOutside(false);
			this.progressDialog.setMessage(activity.getResources().getString(StringResourceIds.Text_Please_Wait));

		}
	}

	
	public boolean hasActivity(){
		return this.activityRef.get() == null ? false : true;
	}
	public boolean isActivityGone(){
		return this.activityRef.get() == null ? true : false;
	}
	protected Activity getActivity(){
		return this.activityRef.get();
	}
	
	@Override
	protected void onPostExecute(Results result) {
							
		super.onPostExecute(result);

		if (this.progressDialog != null && this.progressDialog.isShowing()){
			this.progressDialog.cancel();
		}

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		if (!isActivityGone() && !this.getActivity().isFinishing() && this.progressDialog != null){
			this.progressDialog.show();
		}
	}

}
