/*
 * Listener for network location updates. Each new fix goes through CallManager.getBestLocation
 * with the shared locationManager, and the result goes to CallManager.handleLocation. When a
 * provider is disabled and location is off overall, the tracking setting is cleared. Enable and
 * status events are only logged.
 */
package com.peltadex.android.horizoncalllibrary;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener 
{
	@Override
	public void onLocationChanged(final Location location) 
	{
		Session.logError (CallManager.TAG, "Network Update Received!");
		CallManager.handleLocation(CallManager.getBestLocation(CallManager.locationManager, location));
	}
	
	@Override
	public void onProviderDisabled(final String provider) 
	{
		//  If location services are disabled in general and previously enabled
		//  let's reset the check box accordingly....
		if(!CallManager.isLocationEnabled())
		{
			UserSettingsStore.setBoolean(SettingKey.EnableTracking, false);
		}
	}
	
	@Override
	public void onProviderEnabled(final String provider) 
	{
		Session.logError (CallManager.TAG, "ProviderEnabled " + provider);
	}
	
	@Override
	public void onStatusChanged(final String provider,final int status,final Bundle extras) 
	{
		Session.logError (CallManager.TAG, "StatusChanged for " + provider + " - Status: " + status);
	}
}
