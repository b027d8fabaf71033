/*
 * Wraps a wallet HTTP result. For an uncancelled 200 reply with a body, it parses the body with
 * Gson into QueryWalletResponseData, then parses that object's embedded data string a second time
 * into user details.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.google.gson.Gson;

public class WalletResponse {
	QueryWalletResponseData data;
	int responseCode;
	String responseBody;
	boolean cancelled = false;

	public WalletResponse(int responseCode, String responseBody, boolean cancelled) {
		this.responseCode = responseCode;
		this.responseBody = responseBody;
		this.cancelled = cancelled;
		if (!this.cancelled && responseCode == 200 && responseBody != null) {
			try {
				Gson gson = new Gson();
				QueryWalletResponseData walletData = gson.fromJson(responseBody, QueryWalletResponseData.class);
				if (walletData == null) return;
				String userDetailsJson = walletData.data;
				// testData keeps the raw body. data stays null when Gson returns null or throws
				// JsonSyntaxException.
				walletData.testData = responseBody;
				if ( userDetailsJson != null) {
					//Some json comes back with a double back slash. We want to remove that. 
					userDetailsJson = userDetailsJson.replace("\\\\","");
					// Removing every bracket turns a one-element array string such as [{...}] into
					// the object itself; brackets inside values are removed too.
					userDetailsJson = userDetailsJson.replace("[","");
					userDetailsJson = userDetailsJson.replace("]","");
					QueryWalletResponseUserDetails userDetails = gson.fromJson(userDetailsJson, QueryWalletResponseUserDetails.class);
					walletData.userDetails = userDetails;
				}
				this.data = walletData;
			} catch (com.google.gson.JsonSyntaxException e) {
				// unable to parse the response body so data will remain
				// null
				e.printStackTrace();
			}
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public QueryWalletResponseData getData() {
		return this.data;
	}
}
