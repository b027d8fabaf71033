package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

/**
 * Polled every second. It reschedules the flush task only when the configured interval has changed and gathering is enabled.
 */
final class IntervalWatcher implements Runnable{
	@Override
	public void run(){
		Session.logError("MainStatistical","listening...");
		boolean gatherStatistics =UserSettingsStore.getBoolean(SettingKey.GatherStatistics);
		Session.logError("MainStatistical","listening...gatherStatistics:"+gatherStatistics);
		if(gatherStatistics){
			int statisticsPublishingInterval=UserSettingsStore.getInt(SettingKey.StatisticsPublishingInterval);
			Session.logError("MainStatistical","listening...statisticsPublishingInterval:"+statisticsPublishingInterval);
			// The account record gives the interval in milliseconds (3600000, an hour); 0 is not
			// stored yet (scheduleAtFixedRate would throw inside this task).
			if(statisticsPublishingInterval>0 && statisticsPublishingInterval!=StatisticsManager.publishInterval){
				StatisticsManager.publishInterval =statisticsPublishingInterval;
				Session.logError("MainStatistical","listening...pendingCycle:"+StatisticsManager.publishInterval);
				StatisticsManager.publishIntervalMinutes=StatisticsManager.publishInterval/60000;
				if(StatisticsManager.statsExecutor!=null){
					// The old pool is stopped before a new one is started, so two flush schedules
					// never run at once.
					StatisticsManager.statsExecutor.shutdown();
					StatisticsManager.startPendingExecutor();
				}
			}
		}
	}
}
