package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.StringResourceIds;

/**
 * Starts or stops mining based on the button label.
 */
class MiningButtonClickListener implements View.OnClickListener {

	final MynerMainActivity activity;
	MiningButtonClickListener(final MynerMainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(final View v) {
		// The label is the only state checked: the start text starts mining, any other text stops
		// it.
		if (activity.startMiningButton.getText().equals(activity.getString(StringResourceIds.Text_Start_Mining))){
			activity.startMining();
		}else{
			activity.stopMining();
		}
	}
}
