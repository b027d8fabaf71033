/*
 * Downloads one GIF over HTTP GET, saves it through MediaStorage under fileName, and then updates
 * the UI according to slotIndex. fetchAndParse does nothing without an activity. It reports a
 * blank URL with a null preview and status 500, and otherwise calls fetchUrl and returns 200. The
 * body is never handed to the JSON handlers, which do nothing. Any failure other than running out
 * of memory is rethrown unchecked through sneakyThrow.
 */
package com.peltadex.android.horizoncalllibrary.giphy;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.asynctask.AbstractRestfulTask;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class GifDownloadTask extends AbstractRestfulTask {

	private final String TAG = com.peltadex.android.horizoncalllibrary.giphy.GifDownloadTask.class.getName();
	
	protected String url;
	protected String fileName;
	/**
	 * 0 or above marks that entry of Session.gifDownloaded; -1 shows the GIF preview, as
	 * GifListLoader uses it; any other negative, such as GiphyByIdTask's -2, refreshes the message
	 * list.
	 */
	protected int slotIndex;
	
	public GifDownloadTask(Activity activity, String fileName, String url, int slotIndex) {
		super(activity, false);
		this.fileName = fileName;
		this.url = url;
		this.slotIndex = slotIndex;
	}

	@Override
	protected int handleArray(JSONArray dataObj) {
		return 0;
	}

	@Override
	protected int handleObject(JSONObject dataObj) {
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

			// Reading a header opens the connection. A missing header leaves the length at -1; a
			// non-numeric one throws NumberFormatException, which is rethrown.
			String lengthStr = c.getHeaderField("content-length");
			int lengthInt = lengthStr != null ? Integer.parseInt(lengthStr.trim()) : -1;

			try {
				InputStream instream = c.getInputStream();
				BufferedInputStream in = new BufferedInputStream(instream);
				// Starts at the announced length, or 0 when unknown, and grows as bytes are
				// appended one at a time.
				ByteArrayBuffer baf = new ByteArrayBuffer(Math.max(lengthInt, 0));

				int current = 0;
				while((current = in.read()) != -1){
					baf.append((byte) current);
				}

				byte[] bytes = baf.toByteArray();
				// Without a content-length header the saved length falls back to the bytes read,
				// so 48213 bytes read give 48213.
				if(lengthInt < 0) {
					lengthInt = bytes.length;
				}

				if(bytes.length > 0) {
					MediaStorage.saveGifFile(activity, bytes, fileName, lengthInt);
					if(slotIndex >= 0) {
						Session.gifDownloaded[slotIndex] = true;
						if(Session.isMessagesOpen()) {
							MessagesActivity.refreshGifAdapter();
						}
					} else {
						if(slotIndex == -1) {
							MessagesActivity.showGifPreview(fileName);
						} else {
							MessagesActivity.refreshList();
						}
					}
				} else {
					// An empty body counts as a failure; the outer catch rethrows it.
					throw new Exception("No bytes in response");
				}
			} catch(OutOfMemoryError e) {
				// Running out of memory is only logged; the cache is still trimmed and "OK"
				// returned.
				MediaStorage.logThrowable(TAG, "Failed to download Gif, not enough memory.", e);
			}
			// Runs after every download, including one that ran out of memory.
			MediaStorage.trimGifCache();
			return "OK";
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}
	

	@Override
	protected String getEndpointPath() {
		return url;
	}

	@Override
	protected int fetchAndParse() throws URISyntaxException {
		if(activity == null) {
			return 0;
		}
		String endpoint = getEndpointPath();
		// Spaces are removed before the emptiness check, so a URL made only of spaces counts as
		// blank.
		if(endpoint == null || endpoint.replaceAll(" ", "").equals("")) {
			MessagesActivity.showGifPreview((String)null);
			return 500;
		}
		URI uri = new URI(endpoint);
		
		Session.logError(TAG, "Sending GIF request: "+endpoint);
		
		fetchUrl(uri.toASCIIString());
		
		return 200;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, so the compiler accepts throwing
		// any Throwable. The cast is erased, so the original throwable is thrown unchanged. The
		// return type lets callers write throw sneakyThrow(t) so the branch visibly ends.
		throw (T) thrown;
	}
	
}
