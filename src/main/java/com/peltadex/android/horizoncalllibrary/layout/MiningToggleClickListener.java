package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.CallManager;

/**
 * Starts or stops location updates to match the tracking toggle.
 */
class MiningToggleClickListener implements View.OnClickListener{

	final MoreActivity activity;

	MiningToggleClickListener(final MoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (!activity.enableTrackingToggle.isChecked()) 
			CallManager.stopLocationUpdates();
		else if (activity.isLocationEnabled()){
			CallManager.startLocationUpdates();
		} else
			activity.showLocationDialog();
	}

}
