package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sticker store asks the media server (media_server, 127.0.0.1:8080) for all its sets and lists them. */
@RunWith(RobolectricTestRunner.class)
public class StickerStoreActivityTest {

	/**
	 * A JSON body with an empty banners array and a single set, whose setname the row at index 1
	 * must show.
	 */
	private static final String SETS = "{\"banners\":[],\"stickersets\":[{\"setid\":\"s1\",\"setname\":\"Cats\","
			+ "\"description\":\"d\",\"titlegraphicid\":\"t\",\"rank\":1,\"datecreated\":\"2026-01-01\","
			+ "\"dateupdated\":\"2026-01-01\",\"tandc\":\"\",\"previousprice\":0,\"category\":\"free\",\"price\":\"0\","
			+ "\"currencysymbol\":\"$\",\"currencycode\":\"USD\",\"owned\":\"0\",\"stickers\":[1,2,3]}]}";

	@Test
	public void listsTheFreeSetsTheServerGives() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", exchange -> {
			// Only a path that contains /filter/all/ and ends with /headers gets the sets with
			// status 200; any other path gets a 404 with no body.
			boolean headers = exchange.getRequestURI().getPath().contains("/filter/all/") && exchange.getRequestURI().getPath().endsWith("/headers");
			byte[] body = (headers ? SETS : "").getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpServer that no body follows, whereas 0 would mean a chunked
			// body.
			exchange.sendResponseHeaders(headers ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Session.init(RuntimeEnvironment.getApplication());
			Strings.load(RuntimeEnvironment.getApplication());
			StickerStoreActivity activity = Robolectric.buildActivity(StickerStoreActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(ViewIds.listViewStickerSets);
			// The sets arrive asynchronously, so the test waits up to 100 rounds of 50 ms, about 5
			// seconds, idling the looper so posted results reach the adapter.
			for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < 2); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// the banner header, then the set
			assertEquals(2, list.getAdapter().getCount());
			// getView with no convertView inflates a fresh row, here the one for position 1.
			View row = list.getAdapter().getView(1, null, list);
			assertEquals("Cats", ((TextView) row.findViewById(ViewIds.textViewSetName)).getText().toString());
			assertEquals(View.GONE, activity.findViewById(ViewIds.relativeLayoutNoStickers).getVisibility());
		} finally {
			server.stop(0);
		}
	}
}
