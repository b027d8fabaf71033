/*
 * Adds a BrowserFragment to a plain activity with a local search address as the search engine and
 * checks the first page the shared static web view loads. It then types an address without a
 * scheme and sends the Go action. A second test destroys a MacsClient twice.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.connection.MacsClient;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Browser tab opens its home page, then the page typed into its address bar; the lean browser's
 * client, once destroyed, is destroyed again without a throw when the tab's view goes.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

	@Test
	public void loadsTheHomePageThenTheAddressGiven() {
		Session.init(RuntimeEnvironment.getApplication());
		UserSettingsStore.setString(SettingKey.BrowserSearchEngine, "http://127.0.0.1/search");
		// currentUrl is static and survives between tests, so it is cleared to make the search
		// engine setting the page checked below.
		BrowserFragment.currentUrl = null;

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BrowserFragment fragment = new BrowserFragment();
		// commitNow attaches the fragment synchronously, so its view and first load already exist
		// on the next line.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

		assertEquals("http://127.0.0.1/search", shadowOf(BrowserFragment.webView).getLastLoadedUrl());

		EditText address = (EditText) fragment.getView().findViewById(ViewIds.url_input);
		address.setText("127.0.0.1/page");
		address.onEditorAction(EditorInfo.IME_ACTION_GO);

		assertEquals("http://127.0.0.1/page", shadowOf(BrowserFragment.webView).getLastLoadedUrl());
		assertEquals("http://127.0.0.1/page", BrowserFragment.currentUrl);
	}

	@Test
	public void aDestroyedLeanBrowserClientEndsAgainWithoutAThrow() throws Exception {
		Session.init(RuntimeEnvironment.getApplication());
		// ServerSocket(0) binds any free port, so the test needs no fixed port.
		MacsClient client = new MacsClient(new ServerSocket(0), "127.0.0.1", 3010, 0);
		client.destroy();
		// The only requirement is that this second destroy does not throw.
		client.destroy();
	}
}
