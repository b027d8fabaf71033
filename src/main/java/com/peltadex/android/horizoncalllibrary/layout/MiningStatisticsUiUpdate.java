package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

import com.peltadex.android.horizoncalllibrary.ColorResources;
import com.peltadex.android.horizoncalllibrary.DrawableIds;
import com.peltadex.android.horizoncalllibrary.MipmapRes;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;

/**
 * Writes one set of mining statistics to the screen on the UI thread.
 */
class MiningStatisticsUiUpdate implements Runnable{

	final MiningStatisticsCallable callable;
	final boolean isActive;
	final boolean isActivelyMining;
	final String strEther;
	final long hashesCount;
	final String miningTime;
	final String medHR;
	final String curHR;
	final String fRat;
	final String port;
	final String rat;

	MiningStatisticsUiUpdate(final MiningStatisticsCallable callable, final boolean active, final boolean activelyMining, final String strEther2, final long hashesCount2, final String miningTime2, final String medHR2, final String curHR2, final String fRat2, final String port2, final String rat2) {
		this.callable = callable;
		isActive = active;
		isActivelyMining = activelyMining;
		strEther = strEther2;
		hashesCount = hashesCount2;
		miningTime = miningTime2;
		medHR = medHR2;
		curHR = curHR2;
		fRat = fRat2;
		port = port2;
		rat = rat2;
	}

	@Override
	public void run() {
		// The start button is enabled only while the node reports the miner as active.
		callable.activity.startMiningButton.setEnabled(isActive);
		// Status text, colour, logo and button label all follow the mining state together; the
		// button label then decides what the next click does.
		if (isActivelyMining){
			callable.activity.miningStatusView.setText(callable.activity.getString(StringResourceIds.Text_Mining));
			callable.activity.miningStatusView.setTextColor(callable.activity.getResources().getColor(ColorResources.colorPrimary));
			callable.activity.logoView.setBackground(callable.activity.getResources().getDrawable(MipmapRes.myner_transparent));
			callable.activity.startMiningButton.setText(callable.activity.getString(StringResourceIds.Text_Stop_Mining));
		}else{					
			callable.activity.miningStatusView.setText(callable.activity.getString(StringResourceIds.Text_Not_Mining));
			callable.activity.miningStatusView.setTextColor(callable.activity.getResources().getColor(ColorResources.colorSecondary));
			callable.activity.logoView.setBackground(callable.activity.getResources().getDrawable(MipmapRes.myner_transparent_dull));
			callable.activity.startMiningButton.setText(callable.activity.getString(StringResourceIds.Text_Start_Mining));					
		}
		final String fullEther=callable.activity.getString(StringResourceIds.ethereum_symbol)+strEther;
		callable.activity.ethereumBalanceView.setText(fullEther);
		callable.activity.balanceLayout.setVisibility(View.VISIBLE);

		// The rows are rebuilt in full each time, so the list never holds old entries.
		callable.activity.miningInfoRows.clear();
		// Each row is icon id, label and value, in that order.
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(MipmapRes.hash_icon),callable.activity.getString(StringResourceIds.Text_Hashes_Computed),String.valueOf(hashesCount)});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_time_mining),callable.activity.getString(StringResourceIds.Text_Time_Mining),miningTime});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(MipmapRes.ethereum_icon),callable.activity.getString(StringResourceIds.Text_Ethereum_Balance),fullEther});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_avg_hash_rate),callable.activity.getString(StringResourceIds.Text_Average_HashRate),medHR +" Mh/s"});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_avg_hash_rate),callable.activity.getString(StringResourceIds.Text_Current_HashRate),curHR +" Mh/s"});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_usd_rate),callable.activity.getString(StringResourceIds.Text_Fiat_Rate),"$"+fRat});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_pool_fee),callable.activity.getString(StringResourceIds.Text_Pool_Fee),port+"%"});
		callable.activity.miningInfoRows.add(new String[]{String.valueOf(DrawableIds.ic_usd_earned),callable.activity.getString(StringResourceIds.Text_Fiat_Earned),"$"+rat});
		callable.activity.miningInfoAdapter.notifyDataSetChanged();
		// Ends any spinner left by a pull refresh.
		callable.activity.swipeRefresh.setRefreshing(false);
	}
}
