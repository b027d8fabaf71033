/*
 * Asks the Giphy random endpoint for one GIF and previews it in the messages screen. fetchAndParse
 * builds the URL from string resources in getEndpointPath, reads the JSON text with fetchUrl and
 * hands it to the inherited parseResponse. handleObject reads the id and URL from the result's
 * data object. If the GIF is not cached, it downloads it with slot -1, which previews it once
 * saved; otherwise it shows the cached one at once.
 */
package com.peltadex.android.horizoncalllibrary.giphy;

import android.app.Activity;
import android.content.res.Resources;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifListLoader extends AbstractRestfulTask {

	private final String TAG = com.peltadex.android.horizoncalllibrary.giphy.GifListLoader.class.getName();
	
	public GifListLoader(Activity activity) {
		super(activity, false);
	}

	@Override
	protected int handleArray(JSONArray dataObj) {
		return 0;
	}

	@Override
	protected int handleObject(JSONObject resultObj) {
		// A missing field throws JSONException, which is rethrown unchecked.
		try {
			JSONObject dataObj = resultObj.getJSONObject("data");
			String gifId = dataObj.getString("id");
			String gifUrl = dataObj.getString("fixed_width_downsampled_url");
			// The GIF id serves as the file name both for the cache check and for the download.
			if(!MediaStorage.gifExists(gifId)) {
				//Download gif and update MessagesActivity
				new GifDownloadTask(activity, gifId, gifUrl, -1).execute();
			} else {
				MessagesActivity.showGifPreview(gifId);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
		return 0;
	}

	@Override
	public String fetchUrl(String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setAllowUserInteraction(false);
			c.setInstanceFollowRedirects(true);
			c.setRequestMethod("GET");
			c.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			c.setRequestProperty("Accept", "application/json");
			try {
				BufferedReader rd = new BufferedReader(new InputStreamReader(c.getInputStream()));

				String line;
				StringBuffer response = new StringBuffer(); 
				// Joining lines drops the line breaks, which does not change the meaning of JSON.
				while((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();
				c.disconnect();
				String resp = response.toString();
				return resp;
			} catch(Exception e) {
				// A failure while reading, including an HTTP error status, for which
				// getInputStream throws, is logged, shows the empty state and returns null to
				// parseResponse. Earlier failures, such as a malformed URL, are rethrown instead.
				Session.logError(TAG, "Exception in Giphy random data request: "+e);
				MessagesActivity.showEmptyState();
				return null;
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	@Override
	protected String getEndpointPath() {
		// Needs a non-null activity, which fetchAndParse checks first.
		Resources resources = activity.getResources();
		String endpoint = resources.getString(StringResourceIds.Giphy_Random_Endpoint);
		String apiKey = resources.getString(StringResourceIds.Giphy_API_Key);
		String rating = resources.getString(StringResourceIds.Giphy_Rating);
		String endpointPath = endpoint+"?api_key="+apiKey+"&fmt=json";
		// Adds a rating filter only when the rating resource is non-empty and adult mode is off;
		// with rating r the URL ends "&fmt=json&rating=r".
		if(!rating.equals("") && !UserSettingsStore.getBoolean(SettingKey.GiphyAdultMode)) {
			endpointPath = endpointPath + "&rating="+rating;
		}		
		return endpointPath;
	}

	@Override
	protected int fetchAndParse() throws URISyntaxException, JSONException {
		if(activity == null) {
			return 0;
		}
		// Get location of JSON Object
		String endpoint = getEndpointPath();
		// A malformed endpoint throws URISyntaxException before any request; toASCIIString
		// percent-encodes non-ASCII characters.
		URI uri = new URI(endpoint);
		Session.logError(TAG, "Sending Giphy Random request: "+endpoint);
		String eventResponse = fetchUrl(uri.toASCIIString());
		return parseResponse(eventResponse);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// As in GifDownloadTask, T becomes RuntimeException at the call site, so checked
		// throwables escape undeclared.
		throw (T) thrown;
	}
}
