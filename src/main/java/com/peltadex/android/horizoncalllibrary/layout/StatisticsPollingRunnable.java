package com.peltadex.android.horizoncalllibrary.layout;

/**
 * Refreshes statistics every 30 seconds while the activity is active.
 */
class StatisticsPollingRunnable implements Runnable{

	final MynerMainActivity activity;
	StatisticsPollingRunnable(final MynerMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {

			// refresh statistics every 30 seconds while the activity is active
			while(activity.isResumed){
				try {
					// The outer loop spins without sleeping while the activity is resumed but not
					// active.
					while(activity.isActive){
						activity.startRefresh(true);
						Thread.sleep(30000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}		
	}
}
