/*
 * Checks a newly found location against the restricted zones stored under RestrictedGPSZones,
 * after LocationFinderTask reports a result code. Codes -1 and 0 show the location-unavailable
 * message. Code 1 measures the distance to each zone: it opens the owner's top-up when the
 * location ends up outside, and otherwise switches registration to GeoFenceRefused and shows a
 * refusal dialog.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.location.Location;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.LocationFinderTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.dialogs.MessageDialog;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;

public class GeoFenceCheckTask extends LocationFinderTask {
	final SettingsFragment owner;

	public GeoFenceCheckTask(SettingsFragment settingsFragment,
			final Activity parentActivity) {
		super(parentActivity);
		owner = settingsFragment;
	}

	@Override
	protected void handleResult(Integer result) {
		// Location updates are stopped first, so no further fixes arrive while the result is being
		// handled.
		stopUpdates();
		// Codes -1 and 0 lead to the same message; any code other than -1, 0 or 1 does nothing
		// apart from stopping updates.
		if (result == -1) {
			MainActivity.showMessage(getActivity(), Strings.locationUnavailableMessage);
		} else if (result == 0) {
			MainActivity.showMessage(getActivity(), Strings.locationUnavailableMessage);
		} else if (result == 1) {
			double latitude = this.latitude;
			double longitude = this.longitude;
			boolean fenced = false;
			String storeString = UserSettingsStore.getString(SettingKey.RestrictedGPSZones);
			// Splits a stored list such as "[51.5,-0.1,10],[40.7,-74.0,5]" into "[51.5,-0.1,10"
			// and "40.7,-74.0,5]", and the two replace calls then strip the brackets that remain.
			String[] zones = storeString.split("\\],\\[");
			for (int i = 0; i < zones.length; i++) {
				String zone = zones[i].replace("[", "");
				zone = zone.replace("]", "");
				String[] rectFence = zone.split(",");
				// Each zone is "lat,lon,radiusKm"; an unparsable zone leaves the result unset.
				fenced = false;
				try {
					Double lat = Double.valueOf(rectFence[0]);
					Double lon = Double.valueOf(rectFence[1]);
					Double radius = Double.valueOf(rectFence[2]);
					float[] results = new float[5];
					// distanceBetween writes the distance in metres into results[0], which is why
					// it is divided by 1000 before the comparison with the radius in kilometres.
					Location.distanceBetween(latitude, longitude, lat, lon,
							results);
					// Example: 12,000 m gives 12 km, which is more than a radius of 10, so this
					// zone counts as outside; 8 km against the same radius counts as inside.
					if (results[0] / 1000 > radius) {
						fenced = true;
					} else {
						fenced = false;
						// Being inside any one zone ends the loop with fenced false, so no later
						// zone can turn the result back to outside.
						break;
					}
				} catch (NumberFormatException e) {

				}
			}
			if (fenced) {
				// The top-up opens only when the final check found the location outside the zone.
				owner.openTopUp();
			} else {
				// The refusal path sets the registration mode before refreshing, so the refresh
				// runs in GeoFenceRefused mode.
				RegistrationTask
						.setRegistrationMode(ActionType.GeoFenceRefused);
				MainActivity.refreshRegistration();
				MessageDialog messageDialog = new MessageDialog(
						owner.getActivity(), "", Strings.geoFenceRefusedMessage);
				messageDialog.show();
				return;
			}

		}
	}

	@Override
	protected void onPostExecute(Object theresult) {

		// The cast requires the task's result to be an Integer; handleResult then compares it by
		// unboxing.
		handleResult((Integer) theresult);

	}
}
