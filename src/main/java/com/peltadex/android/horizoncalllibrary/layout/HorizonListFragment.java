/*
 * Base list fragment that reports the fragment's lifecycle to StatisticsManager under the
 * subclass's activityType code and, on a resume that falls on a new day of the month, starts a
 * registration refresh. Arrivals are recorded on create and resume, routes on pause and destroy.
 * The flag is true for resume and pause and false for create and destroy.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.ListFragment;
import android.os.Bundle;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.statistics.StatisticsManager;

import java.util.Calendar;

public class HorizonListFragment extends ListFragment {
	
	/**
	 * The screen's code for the statistics, set by each screen's own instance initializer;
	 * subclasses must replace this value or onCreate throws.
	 */
	protected String activityType = "WRONG";
	
	public HorizonListFragment()
	{
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so a subclass that never set its code cannot be created; a
		// null code throws from equals instead.
		if (activityType.equals("WRONG")||StringUtils.isEmpty(activityType)) {
			throw new RuntimeException("activityType must be set on every HorizonActivity class.  Add a short code value of your choosing to StatisticsConstants and set activityType to that value.");
		}
		super.onCreate(savedInstanceState);
		// Each hook records statistics only when the Preference_Is_Report_To_Node resource and the
		// GatherStatistics setting are both true.
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordArrival(activityType,false);
		}
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordRoute(activityType,false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordRoute(activityType,true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordArrival(activityType,true);
		}
		// Only Calendar's day of the month is compared: a saved 30 against today's 1 runs the
		// block, which then stores 1.
		int lastBroughtToFrontDay = UserSettingsStore.getInt(SettingKey.DayLastBroughtToFront);

		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);

		if (lastBroughtToFrontDay!=today)
		{
			// The completed flag is reset and BroughtToFront mode set before refreshRegistration
			// is called, and today is saved last, so repeat resumes that day skip this block.
			UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, false);
			RegistrationTask.setRegistrationMode(ActionType.BroughtToFront);
			MainActivity.refreshRegistration();
			UserSettingsStore.setInt(SettingKey.DayLastBroughtToFront, today);
		}
	}
}
