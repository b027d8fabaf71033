package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets mining statistics for this user and posts the result to the UI thread.
 */
class MiningStatisticsCallable implements Callable{

	final MynerMainActivity activity;
	MiningStatisticsCallable(final MynerMainActivity activity) {
		this.activity = activity;
	}


	/**
	 * Returns 200 on success and -1 otherwise; only a malformed outer JSON string throws.
	 */
	public Integer fetchStatistics() throws JSONException {

		final SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(
				RequestType.RequestMynerStatistics, String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt)));
		request.send();

		// The statistics JSON is the second response value, so fewer than two values counts as
		// failure.
		if (request.getResponse() != null && request.getResponse().getLines() != null
				&& request.getResponse().getLines().size() > 1) {
			
			final String stats = request.getResponse().getLines().get(1);
			final JSONObject o = new JSONObject(stats);

			try {
				final JSONArray statsJSON = o.getJSONArray("statistics");
				final JSONObject mStats = statsJSON.getJSONObject(0);
				final boolean isConnected = mStats.getBoolean("active");
				final boolean isActivelyMining = mStats.getBoolean("isActivelyMining");
				final long hashesCount = mStats.getLong("hashesComputed");
				final double averageHashRate = mStats.getDouble("averageHashRate");
				final double currentHashRate = mStats.getDouble("currentHashRate");
				final long minutesMining = mStats.getLong("minutesMining");
				final double balanceEther = mStats.getDouble("ethereumOwing");
				final double fiatRate = mStats.getDouble("fiatRate");
				final double poolFee = mStats.getDouble("globexFee");
				final double fiatEarned = mStats.getDouble("fiatOwing");
				final double payoutThreshold = mStats.getDouble("payoutThreshold");

				// The first nonzero hash count marks the device as paired and as having mined,
				// once only.
				if (!UserSettingsStore.getBoolean(SettingKey.MynerHasMined)
						&& hashesCount > 0) {
					UserSettingsStore.setBoolean(SettingKey.MynerIsPaired, true);
					UserSettingsStore.setBoolean(SettingKey.MynerHasMined, true);
				}

				UserSettingsStore.setBoolean(SettingKey.MynerPayoutThresholdMet, (fiatEarned>=payoutThreshold));
				// A whole threshold is stored without decimals: 50.0 becomes "50", but 50.5 stays
				// "50.5".
				if (payoutThreshold * 100.0 % 100.0 == 0){
					// whole number: drop the decimal part
					String ptString = Double.toString(payoutThreshold);
					ptString = ptString.substring(0,ptString.indexOf('.'));
					UserSettingsStore.setString(SettingKey.MynerPayoutThreshold, ptString);
				}else
					UserSettingsStore.setString(SettingKey.MynerPayoutThreshold, Double.toString(payoutThreshold));
				
				final String miningTime = activity.formatDuration(minutesMining);
				final String strEther = activity.formatHashRate(balanceEther);
				final String medHR = activity.formatHashRate(averageHashRate);
				final String curHR = activity.formatHashRate(currentHashRate);
				final String fRat = activity.formatHashRate(fiatRate);
				final String port = activity.formatHashRate(poolFee);
				final String rat = activity.formatHashRate(fiatEarned);
				
				// View updates must run on the UI thread, so the values are formatted here and
				// handed over.
				MynerMainActivity.instance.runOnUiThread(new MiningStatisticsUiUpdate(this,isConnected,isActivelyMining,strEther,hashesCount,miningTime,medHR,curHR,fRat,port,rat));
			
				activity.isActive =true;
				return 200;			

			} catch (final JSONException e) {
				// Without statistics the node may send an alert and pairing state; they are shown
				// instead, then the code falls through to failure.
				Session.logError("MynerMainActivity", "Failed to parse Myner Statistics from Node.", e);
				try{
					final String alert = o.getString("alert");
					final boolean isConnected = o.getBoolean("paired");
					final boolean isActive = o.getBoolean("active");

					UserSettingsStore.setBoolean(SettingKey.MynerIsPaired, isConnected);
					MynerMainActivity.instance.runOnUiThread(new MiningAlertRunnable(this,isActive,alert));
	
				}catch (final Exception ex1) {
					Session.logError("MynerMainActivity", "Failed to show Myner alert to user.", ex1);
				}
			}
			
		}				
		// Every failure path resets the UI and marks the activity inactive, which stops the
		// polling loop.
		MynerMainActivity.instance.runOnUiThread(new MiningRefreshRunnable(this));				
		activity.isActive = false;
		return -1;
	}

	@Override
	public Object call() throws JSONException {
		return fetchStatistics();
	}

}
