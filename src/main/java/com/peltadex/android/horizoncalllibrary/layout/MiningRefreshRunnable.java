package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Clears the mining info after a failed fetch, run on the UI thread.
 */
class MiningRefreshRunnable implements Runnable{
	final MiningStatisticsCallable callable;

	MiningRefreshRunnable(final MiningStatisticsCallable callable) {
		this.callable = callable;
	}

	@Override
	public void run() {
		callable.activity.resetMiningInfo();
	}
}
