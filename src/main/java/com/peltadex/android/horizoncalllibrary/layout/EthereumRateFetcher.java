/*
 * Fetches the current rate off the UI thread. It sends a GetEthereumRate request, parses the
 * second response line as JSON and saves the first rate value as a float setting. It then posts an
 * EthereumRateUpdater to the main activity's UI thread to show that rate.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EthereumRateFetcher implements Runnable {

	final EttieRequestAnAgentActivity activity;
	final EditText rateField;
	
	EthereumRateFetcher(EttieRequestAnAgentActivity activity, EditText rateField) {
		super();
		this.activity = activity;
		this.rateField = rateField;
	}

	public void run() {
		// Access a Cloud DB Admin Request
		try {
			SimpleGroupAdminRequest request = new SimpleGroupAdminRequest(RequestType.GetEthereumRate);
			
			request.send();
			
			// With no response, or with fewer than two values, nothing is saved and the field
			// stays unchanged.
			if(request.getResponse() != null) {
				
				if(request.getResponse().getLines() != null && request.getResponse().getLines().size() > 1) 
				{
					// Reads index 1, which the size check guarantees is present.
					String jsonResponse = (String) request.getResponse().getLines().get(1);
					// Expects a shape like {"rate":[{"value":2000.5}]}, which yields 2000.5; a
					// missing key or an empty array throws JSONException, which is caught below.
					JSONObject jsonStuff = new JSONObject(jsonResponse);
					JSONArray jsonArray = jsonStuff.getJSONArray("rate");
					JSONObject secondJsonObject = jsonArray.getJSONObject(0);
					double rate = secondJsonObject.getDouble("value");
					// The rate is stored before the UI post; the float cast keeps only about seven
					// significant digits.
					UserSettingsStore.setFloat(SettingKey.EttieEthereumRate, (float) rate);
					// Text views must be changed on the UI thread, so the field update is posted
					// there instead of done here.
					MainActivity.getInstance().runOnUiThread(new EthereumRateUpdater(this, (float) rate));
				}
			}
			
		} catch (JSONException ex) {
			Session.logError(EttieRequestAnAgentActivity.logTag, "Exception executing DbAdmin request for ethereum rate. Problems parsing json response ", ex);
		}
	}

}
