package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.connection.MacsClient;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Browser tab opens its home page, then the page typed into its address bar; a download the
 * page starts tells a file already there, or a failure, by a notice; the lean browser's client, once
 * destroyed, is destroyed again without a throw when the tab's view goes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

	private static BrowserFragment open() {
		Session.init(RuntimeEnvironment.getApplication());
		UserSettingsStore.setString(SettingKey.BrowserSearchEngine, "http://127.0.0.1/search");
		BrowserFragment.currentUrl = null;

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BrowserFragment fragment = new BrowserFragment();
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@Test
	public void loadsTheHomePageThenTheAddressGiven() {
		BrowserFragment fragment = open();

		assertEquals("http://127.0.0.1/search", shadowOf(BrowserFragment.webView).getLastLoadedUrl());

		EditText address = (EditText) fragment.getView().findViewById(ViewIds.url_input);
		address.setText("127.0.0.1/page");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);

		assertEquals("http://127.0.0.1/page", shadowOf(BrowserFragment.webView).getLastLoadedUrl());
		assertEquals("http://127.0.0.1/page", BrowserFragment.currentUrl);
	}

	/** The page's download of this address, until its end's notice: finished, or no connection. */
	private static void download(String url) throws Exception {
		ShadowToast.reset();
		shadowOf(BrowserFragment.webView).getDownloadListener().onDownloadStart(url, "", "", "", 0);
		for (long end = System.currentTimeMillis() + 10000; !ShadowToast.showedToast("download finished!")
				&& !ShadowToast.showedToast("no connection") && System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void aDownloadOfAFileThereOrWithNoLengthEndsWithItsNotice() throws Exception {
		open();
		// a server that sends the file chunked, with no Content-Length
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("a page".getBytes());
			exchange.close();
		});
		server.start();
		try {
			String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			download(address + "chunked.txt");
			assertTrue(ShadowToast.showedToast("no connection"));
			File there = new File(Environment.getExternalStorageDirectory(), "there.txt");
			there.createNewFile();
			download(address + "there.txt");
			assertTrue(ShadowToast.showedToast("file exists!"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aDestroyedLeanBrowserClientEndsAgainWithoutAThrow() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		MacsClient client = new MacsClient(new ServerSocket(0), "127.0.0.1", 3010, 0);
		client.destroy();
		client.destroy();
	}
}
