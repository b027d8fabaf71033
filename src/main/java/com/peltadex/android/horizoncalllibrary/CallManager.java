package com.peltadex.android.horizoncalllibrary;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.util.Calendar;

/**
 * Long-running service that owns registration, location tracking, contact watching and the
 * connectivity and alarm receivers. Most of its state is static and so is shared across instances.
 */
public class CallManager extends Service 
{
	static final String TAG = CallManager.class.getName();
	
	protected static int restartCount = 0;
	protected static Calendar restartTime;
	protected static Calendar createTime;
	protected static long lastUpdateTime;
	protected static LocationManager locationManager;
	
	public static boolean gpsEnabled = false;
	public static boolean networkEnabled = false;
	
	public static int phoneContactCount = 0;
	private static int STATE_IDLE = 0;
	private static int STATE_ACTIVE = 1;
	public static RegistrationTask registrationThread;
	protected static int providerIndex = -1;
	
	protected static boolean initialized = false;
	protected static boolean running;
	public static boolean connected;
	
	//Location statics
	protected static final LocationListener gpsListener = new GpsLocationListener();
	protected static final LocationListener networkListener = new NetworkLocationListener();

	
	
	private ContentObserver contactObserver = new ContactsObserver(this);
	
	private BroadcastReceiver alarmReceiver;
	
    //handles connectivity changes.
	protected BroadcastReceiver connectionReceiver = new ConnectivityReceiver(this);
    
    //**************************************   Business Methods and Nested Classes   *********************************************
	protected static Location getBestLocation(LocationManager locationManager, Location previousBest)
	{
		Location bestResult = previousBest;
		float accuracy = bestResult.getAccuracy();
		long time = bestResult.getTime();
	    
	    for (String provider : locationManager.getAllProviders())
		{
	        Location location = locationManager.getLastKnownLocation(provider);
	        if (location != null)
	        {
	        	float locationAccuracy = location.getAccuracy();
	        	long locationTime = location.getTime();
	        	
	            if(locationTime > time && locationAccuracy < accuracy)
	            {
	                bestResult = location;
	                accuracy = locationAccuracy;
	                time = locationTime;
	            }
	        }
	    }	
	    
	    return bestResult;
	}
	
	public static void incrementRestartCount()
	{
		CallManager.restartCount += 1;
		CallManager.restartTime = Calendar.getInstance();
	}
	
	protected static void handleLocation(Location location)
	{
		if(location == null)
		{
			Session.logError(TAG,"Location was null!");
		}
		else
		{
			//Extract data and store it in the settings
			String strProvider = location.getProvider();
			float floatAccuracy = location.getAccuracy();
			float floatLatitude = (float) location.getLatitude();
			float floatLongitude = (float) location.getLongitude();
			float floatBearing = location.getBearing();
			float floatSpeed = location.getSpeed();
			float floatAltitude = (float) location.getAltitude();
			long longTimestamp = location.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(longTimestamp);
			String strTimestamp = CallUtils.formatUtcTimestamp(cal);
			
			// Numeric code stored for the provider: gps 0, network 1, passive 2, fused 3, hybrid
			// 4, and -1 for any other name.
			int intProvider;
			//Track what device we are using to get the location
			//If using satellites - gps, if using cell antennas/wifi - network, if passive - passive
			if(strProvider.equalsIgnoreCase("gps"))
			{
				intProvider = 0;
			}
			else if(strProvider.equalsIgnoreCase("network"))
			{
				intProvider = 1;
			}
			else if(strProvider.equalsIgnoreCase("passive"))
			{
				intProvider = 2;
			}
			else if(strProvider.equalsIgnoreCase("fused"))
			{
				intProvider = 3;
			}
			else if(strProvider.equalsIgnoreCase("hybrid"))
			{
				intProvider = 4;
			}
			else
			{
				intProvider = -1;
			}
			
			UserSettingsStore.setInt(SettingKey.GPSProvider, intProvider);
			UserSettingsStore.setFloat(SettingKey.GPSLatitude, floatLatitude);
			UserSettingsStore.setFloat(SettingKey.GPSLongitude, floatLongitude);
			UserSettingsStore.setFloat(SettingKey.GPSAccuracy, floatAccuracy);
			UserSettingsStore.setFloat(SettingKey.GPSBearing, floatBearing);
			UserSettingsStore.setFloat(SettingKey.GPSSpeed, floatSpeed);
			UserSettingsStore.setFloat(SettingKey.GPSAltitude, floatAltitude);
			
			Session.logError(TAG,strProvider + ": "
								+ floatLatitude + ", " 
								+ floatLongitude + " (" + floatAccuracy + ") " 
					+ floatBearing + " @ " 
					+ floatSpeed  
					+ " [" + strTimestamp + "]");
			
			//Manually turn registration back on (in case it wasn't already active)
			setRegistrationActive(true);
		}		
	}
	
	public static void setRegistrationActive(boolean boolEnabled)
	{
		if(registrationThread != null)
		{
			registrationThread.setAutoRegister(boolEnabled);
		}
	}

	public static boolean hasMessageHandlers()
	{
		return registrationThread != null;
	}

	public static boolean isRegistrationRunning()
	{
		boolean boolRunning = false;
    	RegistrationTask task = registrationThread;
    	
    	if(task == null)
    	{
    		Session.logError(TAG,"RegistrationThread was null!");
    	}
    	else
    	{
    		AsyncTask.Status status = task.getStatus();
        	
        	// Only a RUNNING task counts as alive. PENDING or FINISHED returns false so the caller
        	// starts a new task, and a running task is also asked to reconnect.
        	if(status != AsyncTask.Status.PENDING && status != AsyncTask.Status.FINISHED)
        	{
        		if(status == AsyncTask.Status.RUNNING)
        		{
        			Session.logError(TAG,"Status RegistrationThread: Running fine.");
        			RegistrationTask.requestReconnect();
        			SettingsFragment.refreshScreen();
        			boolRunning = true;
        		}
        		else
        		{
        			Session.logError(TAG,"Status RegistrationThread: Unknown!");
        		}
        	}
    	}
    	
    	return boolRunning;
	}

	public static void markUpdateTime()
	{
		CallManager.lastUpdateTime = System.currentTimeMillis();
	}
	
	protected static boolean isLocationEnabled()
	{
		boolean isEnabled = false;
		
		if(locationManager != null)
		{
			boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			if(networkEnabled || gpsEnabled)
			{
				isEnabled = true;
			}
		}
			
		return isEnabled;
	}
	
	public static void startLocationUpdates()
	{
		// The value is a distance in meters between updates, with no time limit. Zero or a
		// negative value falls back to 100 m.
		int updateIntervalMeters = UserSettingsStore.getInt(SettingKey.TrackingUpdateInterval);
		
		if(updateIntervalMeters <= 0){
			updateIntervalMeters = 100;
		}
		// locationManager must already have been set in onCreate, or this throws.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, updateIntervalMeters, gpsListener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, updateIntervalMeters, networkListener);
	}
	
	public static void stopLocationUpdates()
	{
		locationManager.removeUpdates(gpsListener);
		locationManager.removeUpdates(networkListener);
	}
	
	//RegistrationThread
	public static void startRegistrationThread()
	{
		// Replaces any existing task without stopping it first.
		registrationThread = new RegistrationTask();
		registrationThread.executeSafely();
	}
	
	public static boolean isRunning(){ return CallManager.running; }
	
	public CallManager()
	{
	}
	
	protected void registerConnectionReceiver()
	{
		try
		{
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			this.registerReceiver(this.connectionReceiver, filter);
			if(UserSettingsStore.getBoolean(SettingKey.EnableTracking) == true)
			{
				startLocationUpdates();
			}
		}
		catch(Exception e)
		{
			MediaStorage.logException(TAG,"RegisterReceiver", e);
		}
	}
	
	/**
	 * Returns -1 if the query fails, for example when permission is missing. The cursor is always
	 * closed.
	 */
	public int countPhoneContacts()
	{
		int count = 0;
		Cursor cursor = null;
		
		try
		{
			Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			ContentResolver resolver = getContentResolver();

			cursor = resolver.query(contactUri, null, null, null, null);
		    count = cursor.getCount();
		}
		catch(Exception e)
		{
			// The finally block below still closes any cursor that was opened.
			count = -1;
		}
		finally
		{
			if(cursor != null && !cursor.isClosed())
			{
    		   	cursor.close();
			}
		}
		
		return count;
	}
	
	protected void unregisterConnectionReceiver()
	{
		try
		{
			this.unregisterReceiver(this.connectionReceiver);
			stopLocationUpdates();
		}
		catch(Exception e)
		{
			MediaStorage.logException(TAG,"Unable to unregister ConnectionReceiver", e);
		}
	}
	
	protected void unregisterAlarmReceiver()
	{
		if(this.alarmReceiver != null)
		{
			this.unregisterReceiver(this.alarmReceiver);
			this.alarmReceiver = null;
		}
	}
	
	protected void registerAlarmReceiver()
	{
		unregisterAlarmReceiver();
		BroadcastReceiver alarmReceiver = new AlarmReceiver();
		// The action string must match the one in the broadcast below. Sending that broadcast
		// straight after registering runs the alarm handler at once.
		IntentFilter filter = new IntentFilter("com.peltadex.android.horizoncall.AlarmReceiver");
		
		// Android 14 refuses (SecurityException) a receiver of the app's own broadcasts that is not
		// marked as such, and the connectivity receiver registered after this one would be left out.
		if (android.os.Build.VERSION.SDK_INT >= 33)
		{
			this.registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			this.registerReceiver(alarmReceiver, filter);
		}
		this.alarmReceiver = alarmReceiver;
		Intent intent = new Intent("com.peltadex.android.horizoncall.AlarmReceiver");
		sendBroadcast(intent);
	}
	//**************************************   Standard Android Methods   *********************************************	
	
	/**
	 * Interface for clients that bind
	 */
	private final IBinder binder = new CallManagerBinder(this);
	
    @Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		// Creation only records the time and fetches the location manager. The real setup happens
		// in onStartCommand.
		try
		{
			CallManager.createTime = Calendar.getInstance();
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		}
		catch(Exception e)
		{
			MediaStorage.logException(TAG,"Create CallService Failed.", e);
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			if(CallManager.registrationThread != null)
			{
				CallManager.registrationThread.stop();
				CallManager.registrationThread = null;
			}

			this.getApplicationContext().getContentResolver().unregisterContentObserver(this.contactObserver);
			unregisterConnectionReceiver();
			unregisterAlarmReceiver();
			CallManager.running = false;
		}
		catch(Exception e)
		{
			MediaStorage.logException(TAG,"Destroying Service Failed:", e);
		}
	}

	@Override
	public int onStartCommand(
		Intent intent,
		int flags, 
		int startId)
	{
		try
		{
			//Fall back to the default server addresses when none are stored
			String ip = UserSettingsStore.getString(SettingKey.ServerIP);
			String ipFailover = UserSettingsStore.getString(SettingKey.ServerIPFailover);
			
			// Stored server addresses are only filled in when they are empty, so values saved by
			// the user are kept.
			if(StringUtils.isEmpty(ipFailover))
			{
				UserSettingsStore.setString(SettingKey.ServerIPFailover, CallSignaling.backupHost);
			}
			
			if(StringUtils.isEmpty(ip))
			{
				UserSettingsStore.setString(SettingKey.ServerIP, CallSignaling.serverHost);
			}			

			// One signalling client serves the ringing path for the life of the process
			if(Session.settings == null)
			{
				Session.settings = new CallSignaling(UserSettingsStore.getString(SettingKey.ServerIP),
						UserSettingsStore.getString(SettingKey.ServerIPFailover), UserSettingsStore.getInt(SettingKey.BasePort));
			}
			
			if(CallManager.registrationThread == null)
			{
				registrationThread = new RegistrationTask();
				registrationThread.executeSafely();
			}
	   		
			//watch for contact changes
	   		this.getApplicationContext().getContentResolver().unregisterContentObserver(this.contactObserver);
	   		this.getApplicationContext().getContentResolver().registerContentObserver(
	   			ContactsContract.Contacts.CONTENT_URI, 
	   		    true, 
	   		    this.contactObserver);
	   		phoneContactCount = this.countPhoneContacts();

			registerAlarmReceiver();
			registerConnectionReceiver();
			
			CallManager.running = true;
		}
		catch(Exception e )
		{ 
			MediaStorage.logException(TAG,"Service onStart Failed.", e);
		}

		// Sticky, so the system restarts the service after it is killed. A failed start is logged,
		// not reported to the caller.
		return CallManager.START_STICKY;
	}
}
