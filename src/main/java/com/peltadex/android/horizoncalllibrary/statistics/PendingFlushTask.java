/*
 * Runs on each fixed-rate tick and passes the shared pending list to
 * StatisticsManager.publishRecords.
 */
package com.peltadex.android.horizoncalllibrary.statistics;

import com.peltadex.android.horizoncalllibrary.Session;

final class PendingFlushTask implements Runnable{
	@Override
	public void run(){
		Session.logError("MainStatistical","executePending2...");
		StatisticsManager.publishRecords(StatisticsManager.pendingRecords);
	}
}
