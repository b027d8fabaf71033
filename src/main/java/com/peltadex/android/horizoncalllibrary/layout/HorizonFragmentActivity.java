/*
 * Base fragment activity that reports each screen's lifecycle to StatisticsManager under the
 * subclass's activityType code. Each hook calls the superclass first, except onCreate, which
 * validates activityType before doing anything else. Arrivals are logged on create and resume,
 * routes on pause and destroy, with true for resume and pause and false for create and destroy.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltadex.android.horizoncalllibrary.BooleanIds;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.statistics.StatisticsManager;

public class HorizonFragmentActivity extends FragmentActivity {
	
	/**
	 * The screen's code for the statistics, set by each screen's own instance initializer;
	 * subclasses must replace this value or onCreate throws.
	 */
	protected String activityType = "WRONG";
	
	public HorizonFragmentActivity()
	{
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Throws before super.onCreate when the default or an empty code is left in place; a null
		// code fails inside equals instead.
		if (activityType.equals("WRONG")||StringUtils.isEmpty(activityType)) {
			throw new RuntimeException("activityType must be set on every HorizonActivity class.  Add a short code value of your choosing to StatisticsConstants and set activityType to that value.");
		}
		super.onCreate(savedInstanceState);
		// Each hook records statistics only when both the Preference_Is_Report_To_Node resource
		// and the GatherStatistics setting are true.
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordArrival(activityType,false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordRoute(activityType,false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordRoute(activityType,true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (getResources().getBoolean(BooleanIds.Preference_Is_Report_To_Node)&&UserSettingsStore.getBoolean(SettingKey.GatherStatistics))
		{
			StatisticsManager.recordArrival(activityType,true);
		}
	}
}
