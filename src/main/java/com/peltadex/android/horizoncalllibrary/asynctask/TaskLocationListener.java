/*
 * Receives provider updates for a LocationFinderTask and copies each fix's coordinates straight
 * into the task's latitude and longitude fields. One instance is registered per enabled provider.
 * The provider status callbacks only log.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.Session;

public class TaskLocationListener implements LocationListener
{
    final LocationFinderTask task;

    public TaskLocationListener(final LocationFinderTask task)
    {
        this.task = task;
    }
    
    @Override
    public void onLocationChanged(Location location)
    {
        // Any exception, such as one from a null location, is logged instead of propagating to the
        // location manager. fetchLocation can later overwrite these values with an accepted
        // last-known fix.
        try
        {
            task.latitude = location.getLatitude();
            task.longitude= location.getLongitude();

        }
        catch (Exception e)
        {
            Session.logError(LocationFinderTask.tag, "onLocationChanged error", e);
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        Session.logError("OnProviderDisabled", "OnProviderDisabled");
    }
    
    @Override
    public void onProviderEnabled(String provider)
    {
        Session.logError("onProviderEnabled", "onProviderEnabled");
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        Session.logError("onStatusChanged", "onStatusChanged");
    }
}
