/*
 * Searches the Giphy API for GIFs matching a query and starts downloads for results not already
 * stored. fetchAndParse builds the URL from string resources, the query, limit and offset, fetches
 * the JSON with fetchUrl, and hands it to the inherited parseResponse. handleObject walks the data
 * array of a search reply. It records the result ids in MessagesActivity and download flags in
 * Session.gifDownloaded, both indexed by result position.
 */
package com.peltadex.android.horizoncalllibrary.giphy;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiphySearchTask extends AbstractRestfulTask {
    /**
     * Sent as the limit parameter of each search; static and public, so it is shared by all
     * instances.
     */
    public static int limit = 15;
    /**
     * Page offset used by this task when building its URL.
     */
    private final int offset;
    private final String query;
    private final String tag = GiphySearchTask.class.getName();

    public GiphySearchTask(Activity activity, String query, int offset) {
        super(activity, false);
        this.query = query;
        this.offset = offset;
    }

    /**
     * Array replies are ignored and report 0.
     */
    @Override
    protected int handleArray(JSONArray jsonArray) {
        return 0;
    }

    @Override
    protected int handleObject(JSONObject jsonObject) {
        try {
            JSONArray jsonData = jsonObject.getJSONArray("data");
            // The flag array is replaced for each reply and sized to it, so index i of
            // Session.gifDownloaded and of gifIds refer to the same result. A download started
            // below receives that same i.
            Session.gifDownloaded = new boolean[jsonData.length()];
            String[] gifIds = new String[jsonData.length()];
            boolean hasOldItems = false;
            for (int i = 0; i < jsonData.length(); i++) {
                JSONObject jsonGif = jsonData.getJSONObject(i);
                String gifId = jsonGif.getString("id");
                JSONObject jsonImg = jsonGif.getJSONObject("images");
                // Each result must have images.fixed_width_downsampled.url; a missing key throws
                // and aborts the whole reply.
                JSONObject jsonFixedDownsampled = jsonImg.getJSONObject("fixed_width_downsampled");
                String gifUrl = jsonFixedDownsampled.getString("url");
                gifIds[i] = gifId;
                if (!MediaStorage.gifExists(gifId)) {
                    GifDownloadTask downloadTask = new GifDownloadTask(activity, gifId, gifUrl, i);
                    downloadTask.execute();
                } else {
                    Session.gifDownloaded[i] = true;
                    // Set only when the last result is already stored and the messages screen is
                    // open. With 15 results and the 15th cached, the adapter is refreshed; cached
                    // earlier items alone do not trigger it.
                    if (i == jsonData.length()-1 && Session.isMessagesOpen()) {
                        hasOldItems = true;
                    }
                }
            }
            MessagesActivity.setPendingMessageIds(gifIds);

            if (hasOldItems) {
                MessagesActivity.refreshGifAdapter();
            }
        } catch (Exception e) {
            // Any JSON error is rethrown unchecked, so the override needs no throws clause.
            throw throwUnchecked(e);
        }
        return 0;
    }

    /**
     * Issues a GET with the device locale and a JSON Accept header, and returns the body with its
     * lines joined. A failure while reading is logged, shows the empty state and returns null. A
     * failure while opening the connection is rethrown unchecked.
     */
    @Override
    public String fetchUrl(String fetchUrl) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(fetchUrl)
                    .openConnection();
            conn.setAllowUserInteraction(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", Locale.getDefault().toString());
            conn.setRequestProperty("Accept", "application/json");
            BufferedReader rd;
            String json;
            try {
                rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                conn.disconnect();
                json = sb.toString();

            } catch(Exception e) {
                Session.log(tag, "Exception in Giphy search data request: " + e);
                json = null;
                MessagesActivity.showEmptyState();
            }
            return json;
        } catch (Exception e) {
            throw throwUnchecked(e);
        }
    }

    /**
     * Example: query "funny cats" with offset 15 ends in
     * &fmt=json&q=funny+cats&limit=15&offset=15. &rating= plus the rating resource is appended
     * only when that resource is non-empty and GiphyAdultMode is off.
     */
    @Override
    protected String getEndpointPath() {
        String endpoint = activity.getResources().getString(StringResourceIds.Giphy_Search_Endpoint);
        String apiKey = activity.getResources().getString(StringResourceIds.Giphy_API_Key);
        String rating = activity.getResources().getString(StringResourceIds.Giphy_Rating);

        String encodedQuery = query;
        try {
            encodedQuery = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String searchPath = endpoint + "?api_key=" + apiKey + "&fmt=json&q=" + encodedQuery + "&limit=" + limit + "&offset=" + offset;
        if (!rating.equals("") && !UserSettingsStore.getBoolean(SettingKey.GiphyAdultMode)) {
            searchPath += "&rating=" + rating;
        }
        return searchPath;
    }

    @Override
    protected int fetchAndParse() throws URISyntaxException, JSONException {
        String endpoint = getEndpointPath();
        // Building a URI first rejects a malformed endpoint with URISyntaxException before any
        // request is made.
        URI uri = new URI(endpoint);
        // The logged URL has the api_key value replaced by *** so the key is not written to logs.
        Session.log(tag, "Sending Giphy Search request: " + endpoint.replaceAll("api_key=[^&]*", "api_key=***"));

        // toASCIIString percent-encodes any non-ASCII characters left in the URI.
        String json = fetchUrl(uri.toASCIIString());
        return parseResponse(json);
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable throwable) throws T {
        // Erasure leaves this cast with no run-time check, so the original exception is thrown as
        // it is. The RuntimeException return type only lets callers write throw throwUnchecked(e).
        throw (T) throwable;
    }
}
