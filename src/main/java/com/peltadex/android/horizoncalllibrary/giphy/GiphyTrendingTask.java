/*
 * Fetches the trending GIF list. fetchAndParse builds the endpoint from string resources, fetches
 * it with fetchUrl and passes the text to parseResponse. handleObject reads the data array and
 * gives Session.gifDownloaded the new length. It starts a GifDownloadTask for each GIF not yet
 * stored and marks the stored ones as downloaded. It then hands the list of ids to
 * MessagesActivity. Checked exceptions are rethrown unwrapped through sneakyThrow.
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

public class GiphyTrendingTask extends AbstractRestfulTask {

	private final String TAG = com.peltadex.android.horizoncalllibrary.giphy.GiphyTrendingTask.class.getName();

	/**
	 * Public and static, so any caller changes the count for every later request; it goes into the
	 * limit query parameter.
	 */
	public static int limit = 15;

	public GiphyTrendingTask(Activity activity) {
		super(activity, false);
	}

	@Override
	protected int handleArray(JSONArray response) {
		// An array reply is ignored; only an object reply is read.
		return 0;
	}

	@Override
	protected int handleObject(JSONObject response) {
		try {
			JSONArray dataArray = response.getJSONArray("data");
			// A new all-false array on every reply, indexed like the data array; each
			// GifDownloadTask is given its index i.
			Session.gifDownloaded = new boolean[dataArray.length()];
			boolean requestRefresh = false;
			String[] gifUrls = new String[dataArray.length()];
			for(int i=0; i<dataArray.length(); i++) {
				JSONObject dataObj = dataArray.getJSONObject(i);
				String id = dataObj.getString("id");
				JSONObject imagesObj = dataObj.getJSONObject("images");
				JSONObject gifObj = imagesObj.getJSONObject("fixed_width_downsampled");
				String gifUrl = gifObj.getString("url");

				// The array is filled with the GIF id, not its URL.
				gifUrls[i] = id;
				if(!MediaStorage.gifExists(id)) {
					//Download gif and update MessagesActivity
					new GifDownloadTask(activity, id, gifUrl, i).execute();
				} else {
					Session.gifDownloaded[i] = true;
					// A refresh is asked for only when the last entry is already stored and the
					// messages screen is open; with 15 results where only the 15th is stored, a
					// refresh still follows.
					if(i == dataArray.length()-1) {
						//Must be last iteration
						if(Session.isMessagesOpen()) {
							requestRefresh = true;
						}
					}
				}
			}
			MessagesActivity.setAttachmentPaths(gifUrls);
			if(requestRefresh) {
				MessagesActivity.refreshGifAdapter();
			}
		} catch(Throwable t) {
			// Any Throwable, including a JSONException from a missing key, leaves unwrapped.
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
				// readLine drops line breaks, which JSON does not need.
				StringBuffer response = new StringBuffer(); 
				while((line = rd.readLine()) != null) {
					response.append(line);
				}
				rd.close();
				c.disconnect();
				String resp = response.toString();
				return resp;
			} catch(Exception e) {
				// A read failure is logged, the empty state is shown and null is returned to
				// fetchAndParse, which passes it to parseResponse.
				Session.logError(TAG, "Exception in Giphy trending data request: "+e);
				MessagesActivity.showEmptyState();
				return null;
			}
		} catch(Throwable t) {
			// Errors before the read, such as a malformed URL or a failed openConnection, are
			// rethrown unwrapped.
			throw sneakyThrow(t);
		}
	}

	@Override
	protected String getEndpointPath() {
		Resources resources = activity.getResources();
		String endpoint = resources.getString(StringResourceIds.Giphy_Trending_Endpoint);
		String apiKey = resources.getString(StringResourceIds.Giphy_API_Key);
		String rating = resources.getString(StringResourceIds.Giphy_Rating);
		// The path is the endpoint followed by the api_key, fmt=json and limit query parameters;
		// with the default limit it ends in limit=15.
		String endpointPath = endpoint+"?api_key="+apiKey+"&fmt=json&limit="+limit;
		// The rating filter is added only when the rating resource is not empty and GiphyAdultMode
		// is off.
		if(!rating.equals("") && !UserSettingsStore.getBoolean(SettingKey.GiphyAdultMode)) {
			endpointPath = endpointPath + "&rating="+rating;
		}		
		return endpointPath;
	}

	@Override
	protected int fetchAndParse() throws URISyntaxException, JSONException {
		// With no activity there are no resources to read, so nothing is fetched and 0 is
		// returned.
		if(activity == null) {
			return 0;
		}
		// Get location of JSON Object
		String endpoint = getEndpointPath();
		// Parsing as a URI and sending toASCIIString percent-encodes any non-ASCII characters in
		// the path.
		URI uri = new URI(endpoint);
		Session.logError(TAG, "Sending Giphy Trending request: "+endpoint);
		String eventResponse = fetchUrl(uri.toASCIIString());
		return parseResponse(eventResponse);
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so the original Throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
