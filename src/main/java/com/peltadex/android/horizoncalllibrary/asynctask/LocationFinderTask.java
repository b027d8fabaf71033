/*
 * Finds the device position in the background. When the AllowGPS resource permits, onPreExecute
 * registers listeners with the GPS and network providers and shows a progress dialog.
 * waitForLocation then polls the providers' last known locations once a second until one is
 * accurate enough or the task is finished. An accepted fix is kept in latitude and longitude and
 * saved to the settings store. Afterwards handleResult or onCancelled calls stopUpdates, which
 * removes the listeners and dismisses the dialog, and handleResult shows a message on failure. The
 * finished flag is shared by the loop, stopUpdates and BackKeyListener.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;

public abstract class LocationFinderTask extends ActivityTask
{
    static final String tag = LocationFinderTask.class.getName();
    
    public static String mapsUrl = "https://maps.google.com/maps?";
    
    protected static int zoomLevel = 17;
    
    protected final static String defaultMessage = Strings.locationDefaultMessage;
    
    /**
     * Read by the background loop and set by stopUpdates and BackKeyListener.
     */
    protected boolean      finished = false;
    
    protected ProgressDialog progressDialog5 = null;
    
    public LocationManager locationManager;
    
    /**
     * Each listener stays null unless its provider was enabled in onPreExecute, and stopUpdates
     * removes only non-null ones.
     */
    public TaskLocationListener gpsListener;
    public TaskLocationListener   networkListener;
    
    /**
     * Both start at 0. They are written by TaskLocationListener on every update and by
     * fetchLocation on an accepted fix.
     */
    public double latitude = 0;
    public double longitude = 0;

    /**
     * Set in onPreExecute. They stay false when there is no settings context, GPS use is not
     * allowed, or isProviderEnabled throws.
     */
    protected boolean   gpsEnabled                       = false;
    protected boolean   networkEnabled                   = false;

    public LocationFinderTask(Activity a)
    {
        super(a, false);
    }
    
    /**
     * Returns -1 when GPS is disabled, without polling even if the network provider is on. It
     * returns 1 when the loop ends on a fix or on finished, and 0 when the sleep is interrupted,
     * as cancel(true) from the back key does.
     */
    protected Integer waitForLocation(String... params)
    {
        int result = -1;
        if (gpsEnabled)
        {
            result = 1;
            // Each pass checks once and then sleeps 1000 ms, so a fix that arrives just after a
            // check is seen about a second later.
            while (!finished)
            {
                try
                {
                    if(fetchLocation())
                    {
                        break;
                    }
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    Session.logError(tag, "Error in Thread.sleep", e);
                    result = 0;
                    break;
                }
            }
        }

        return result;
    }
    
    /**
     * Always stops updates first. A result of 1 shows nothing, -1 shows the GPS-disabled message
     * and 0 the location error message.
     */
    protected void handleResult(Integer result)
    {
        stopUpdates();
        if(result == -1)
        {
            MainActivity.showMessage(getActivity(), Strings.gpsDisabledMessage);
        }
        else if(result == 0)
        {
            MainActivity.showMessage(getActivity(), Strings.locationErrorMessage);
        }
    }
    
    /**
     * Takes the newer of the two last known locations by getTime, or whichever one exists, and
     * returns false when neither does. A fix is accepted only if both coordinates are non-zero and
     * it reports an accuracy under 100 metres; an accuracy of 150 returns false and polling
     * continues.
     */
    protected boolean fetchLocation()
    {
        Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location location = null;
        
        if(net != null && gps != null)
        {
            // Equal times pick GPS, because only a strictly newer network fix wins.
            if(net.getTime() > gps.getTime())
            {
                location = net;
                Session.logError(tag, "Network used based on time.");
            }
            else
            {
                location = gps;
                Session.logError(tag, "GPS used based on time.");
            }
        }
        else if(net == null && gps == null)
        {
            Session.logError(tag, "No info available.");
            return false;
        }
        else if(net == null)
        {
            location = gps;
            Session.logError(tag, "GPS used as no network available.");
        }
        else if(gps == null)
        {
            location = net;
            Session.logError(tag, "Network used as no GPS available.");
        }
        
        boolean success = false;
        // location is non-null here, because the case with neither provider returned above.
        if(location.getLatitude() != 0 && location.getLongitude() != 0)
        {
            Session.logError(tag, "Accuracy was " + location.getAccuracy());
            if(location.hasAccuracy() && location.getAccuracy() < 100)
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                success = true;
                // The fix is saved as floats, so the stored copy keeps about seven significant
                // digits while the fields keep the full double.
                UserSettingsStore.setFloat(SettingKey.GPSLatitude, (float)latitude);
                UserSettingsStore.setFloat(SettingKey.GPSLongitude, (float)longitude);
            }
        }
        
        return success;
    }
    
    /**
     * Can run more than once. It sets finished, dismisses the dialog if one was created, and
     * unregisters only listeners that exist; locationManager is set whenever a listener is.
     */
    protected void stopUpdates()
    {
        finished = true;
        
        if (progressDialog5 != null)
        {
            progressDialog5.dismiss();
        }
        if (gpsListener != null)
        {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null)
        {
            locationManager.removeUpdates(networkListener);
        }
    }


    @Override
    protected Object doInBackground(Object[] params)
    {
        return waitForLocation((String[])params);
    }

    /**
     * After a cancel, for example from the back key, cleanup happens here, so the listeners and
     * the dialog are still released.
     */
    @Override
    protected void onCancelled()
    {
        Session.logError(tag, "Cancelled by user.");
        stopUpdates();
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((Integer)result);
    }

    /**
     * The context comes from UserSettingsStore, not from the task's activity. Without one, or with
     * AllowGPS false, nothing is registered and no dialog appears, and waitForLocation then
     * returns -1.
     */
    @Override
    protected void onPreExecute()
    {
        Context ctx = UserSettingsStore.getContext();
        boolean useLoc = ctx != null && ctx.getResources().getBoolean(BooleanIds.AllowGPS);
        
        if (ctx != null &&
            useLoc)
        {
            locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            
            try
            {
                gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
            catch (Exception ex)
            {
                Session.logError(tag, "GPS is disabled.", ex);
            }

            try
            {
                networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            catch (Exception ex)
            {
                Session.logError(tag, "Network is disabled.", ex);
            }

            if (gpsEnabled)
            {
                gpsListener = new TaskLocationListener(this);
                // A minimum time and distance of 0 ask for every update the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }
            if (networkEnabled)
            {
                networkListener = new TaskLocationListener(this);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            }
            
            // Because setCancelable(false) stops the normal back-key cancel, BackKeyListener is
            // the only key path that ends the wait.
            progressDialog5 = new ProgressDialog(ctx);
            progressDialog5.setOnKeyListener(new BackKeyListener(this));
            progressDialog5.setMessage(Strings.findingLocationMessage);
            progressDialog5.setIndeterminate(true);
            progressDialog5.setCancelable(false);
            
            progressDialog5.show();
        }
    }
}
