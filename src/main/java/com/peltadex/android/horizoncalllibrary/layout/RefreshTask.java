package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.asynctask.RebuildContactsTask;

/**
 * Contact rebuild that refreshes MoreActivity and spins its sync button, if that button exists.
 */
public class RefreshTask extends RebuildContactsTask{

	final MoreActivity activity;

	public RefreshTask(final MoreActivity activity) {
		super(true,true);
		this.activity = activity;
	}

	@Override
	protected void finishRebuild(final Boolean result) {
		// The button is static and may be null, so it is checked before refresh.
		if (MoreActivity.syncContactsButton != null){
			MoreActivity.refresh();
		}
		super.finishRebuild(result);
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		finishRebuild(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (MoreActivity.syncContactsButton != null)
			MoreActivity.syncContactsButton.startAnimation(MoreActivity.rotateAnimation);
	}


}
