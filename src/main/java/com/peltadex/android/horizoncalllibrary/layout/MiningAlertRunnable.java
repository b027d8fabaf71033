package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.dialogs.OkDialog;

/**
 * Replaces any open alert dialog with the node's alert message.
 */
class MiningAlertRunnable implements Runnable {

	final MiningStatisticsCallable callable;
	final boolean isActive;
	final String alert;

	MiningAlertRunnable(final MiningStatisticsCallable callable, final boolean active, final String alert2) {
		this.callable = callable;
		isActive = active;
		alert = alert2;
	}

	@Override
	public void run() {
		// The old dialog is dismissed first so alerts don't pile up.
		if (callable.activity.internetDialog != null)
			callable.activity.internetDialog.dismiss();
		callable.activity.startMiningButton.setEnabled(isActive);
		callable.activity.internetDialog = new OkDialog(
				MynerMainActivity.instance,
				null, alert);
		callable.activity.internetDialog.show();
	}

}
