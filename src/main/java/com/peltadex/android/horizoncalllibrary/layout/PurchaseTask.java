/*
 * Fetches a sticker set's JSON from the media server for the sticker store and reports the outcome
 * on the UI thread. fetchAndParse builds the URL from the media_server string resource and the
 * endpoint path. fetchUrl performs a GET carrying language, JSON and OHG-Custom headers. The
 * overriding handleObject then shows a tick and removes setId from the store's pendingIds, or
 * posts an error runnable. The constructor schedules StickerViewInitializer on the host activity's
 * UI thread before any fetch.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Activity;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringResourceIds;
import com.peltadex.android.horizoncalllibrary.stickers.StickerSetReadAllRequest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseTask extends StickerSetReadAllRequest {
  final StickerStoreActivity activity;
  final Activity hostActivity;
  ImageView statusView;
  ProgressBar progressBar;

  public PurchaseTask(StickerStoreActivity activity, Activity hostActivity, int  resId, String url, boolean useResult) {
    super(hostActivity, url, useResult);
    this.activity = activity;
    this.hostActivity = hostActivity;
    // A failure while posting the initializer is swallowed, so it does not stop construction.
    try {
      hostActivity.runOnUiThread(new StickerViewInitializer(this, activity, resId));
    } catch (Exception e) {
    }
  }

  @Override
  protected int handleObject(JSONObject object) {
    try {
      super.handleObject(object);
      super.activity.runOnUiThread(new ShowTickRunnable(this));
      this.activity.pendingIds.remove(setId);
    } catch (NullPointerException e) {
    } catch (OutOfMemoryError e) {
      super.activity.runOnUiThread(new ShowDownloadErrorRunnable(this));
    } catch (Exception e) {
      try {
        super.activity.runOnUiThread(new ShowDownloadExceptionRunnable(this));
      } catch (Exception e2) {
      }
    }
    return 0;
  }
  
  @Override
  public String  fetchUrl(String urlString) {
    HttpURLConnection  connection;
    BufferedReader  reader;
    URL  url;
    StringBuffer  stringBuffer;
    String  tempResultString;
    String  inputString;

    tempResultString = null;
    
    try {
      url = new URL(urlString);  
      connection = (HttpURLConnection) url.openConnection();
      connection.setAllowUserInteraction(false);
      connection.setInstanceFollowRedirects(true);
      connection.setRequestMethod("GET");
      String languageTag = Locale.getDefault().toString();
      int deviceId = UserSettingsStore.getInt(SettingKey.DeviceID); 
      long userExt = UserSettingsStore.getLong(SettingKey.UserExt); 
      long userPin = UserSettingsStore.getLong(SettingKey.UserPIN); 
      // Semicolon-joined, in this order: brand name, device id, user extension, PIN.
      String ohgCustom = Session.brandName + ";" + deviceId + ";" + userExt + ";" + userPin; 
      connection.setRequestProperty("Accept-Language", languageTag);
      connection.setRequestProperty("Accept", "application/json");
      connection.setRequestProperty("Content-Type",  "application/json");
      connection.setRequestProperty("OHG-Custom", ohgCustom);
      // getResponseCode sends the request. For an error status, getInputStream throws, and the
      // inner catch turns that into a null result.
      int  responseCode = connection.getResponseCode();

      Session.logError(StickerStoreActivity.logTag, urlString);
      Session.logError(StickerStoreActivity.logTag, "Response Code: " + responseCode);
  
      // Read the response body.
      try {
        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        stringBuffer = new StringBuffer();
        while ((inputString = reader.readLine()) != null) {
          stringBuffer.append(inputString);
        }
        reader.close();
        // Close the connection.
        connection.disconnect();
        // convert the string buffer into a string.
        tempResultString = stringBuffer.toString();
      } catch (Exception  e) {
        // A failed read leaves the result null.
      } catch (OutOfMemoryError e) {
      }
    } catch (Throwable t) {
      // Connection failures reach the caller unchanged.
      throw sneakyThrow(t);
    }
    return tempResultString;
  }
  
  @Override
  protected int fetchAndParse() throws URISyntaxException, JSONException {
    int  returnValue;
    String  jsonString;
    URI uri;
    Resources res;
    String mediaServer;

    returnValue = 0;
    res = this.activity.getResources();
    mediaServer = res.getString(StringResourceIds.media_server);
    String getPath = getEndpointPath();
    uri = new URI("http://" + mediaServer + getPath);
    // toASCIIString percent-encodes any non-ASCII characters in the path.
    String getUrl = uri.toASCIIString();
    // A null body posts the failure runnable on the UI thread before parsing.
    if ((jsonString = fetchUrl(getUrl)) == null) {
      super.activity.runOnUiThread(new ShowDownloadFailureRunnable(this));
    }

    // Parse the json object
    returnValue = parseResponse(jsonString);

    return returnValue;
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
