/*
 * Extends the location finder task: after the base class handles the result, a successful lookup
 * fills the call settings screen's latitude and longitude fields.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.asynctask.LocationFinderTask;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SettingsCallDistanceTask extends LocationFinderTask
{
	final SettingsCallActivity settings;

	public SettingsCallDistanceTask(SettingsCallActivity settings, Activity activity)
	{
		super(activity);
		this.settings = settings;
	}

	@Override
	protected void handleResult(Integer returnValue)
	{
		super.handleResult(returnValue);

		// Only a return value of 1 fills the fields; any other value leaves them as they were.
		if (returnValue == 1)
		{
			double latitude = this.latitude;
			double longitude = this.longitude;
			// Locale.US keeps a dot as the decimal separator, and at most two decimals are shown,
			// e.g. 51.50735 becomes 51.51 and 4.0 becomes 4.
			DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			SettingsCallActivity.latitudeEditText.setText(df.format(latitude));
			SettingsCallActivity.longitudeEditText.setText(df.format(longitude));
		}
	}
}
