package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.LocationFinderTask;

import java.text.DecimalFormat;

/**
 * Location lookup that shows the found coordinates in MoreActivity.
 */
public class HashRateUpdateTask extends LocationFinderTask {

	final MoreActivity activity;
	public HashRateUpdateTask(MoreActivity moreActivity, final Activity activity) {
		super(activity);
		this.activity = moreActivity;
	}

	@Override
	protected void handleResult(final Integer result) {
		super.handleResult(result);
		// Only a result of 1 updates the views.
		if (result==1){
			final double latitude = this.latitude;
			final double longitude = this.longitude;
			// Two decimal places at most, so 51.5074 is shown as 51.51.
			final DecimalFormat format = new DecimalFormat("#.##"); 
			MoreActivity.gpsLatitudeView.setText(format.format(latitude));
			MoreActivity.gpsLongitudeView.setText(format.format(longitude));
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		// The result must be an Integer, or the cast throws.
		handleResult((Integer)result);
	}
	
	

}
