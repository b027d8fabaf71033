/*
 * Builds the browser view, fills the address bar from the stored search engine and loads it. When
 * surfing is allowed, it first routes the web view through a server socket on the loopback
 * interface. webView and statusText are static so that the static handlers and reportStatus can
 * reach the current view from any thread, and onDestroyView clears them. Starting and stopping the
 * proxy client both run on one shared single-thread executor, so a stop queued after a start runs
 * after it.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Application;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;
import com.peltadex.android.horizoncalllibrary.connection.MacsClient;
import com.peltadex.android.horizoncalllibrary.connection.ProxyHelper;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The data-saving browser: its web view is served through the local Surf proxy (MacsClient),
 * which stops the page when no peer is left and reports dropped requests here.
 */
public class LeanBrowserFragment extends Fragment {

	static final String logTag = LeanBrowserFragment.class.getName();
	/** Starts and stops the proxy clients off the main thread (the node's name is looked up), in turn. */
	static final ExecutorService proxyThread = Executors.newSingleThreadExecutor();

	/**
	 * Set in onCreateView and cleared in onDestroyView; the handlers and loadPage reach the view
	 * through these statics.
	 */
	static WebView webView;
	static TextView statusText;
	/** This view's proxy client; set and cleared on proxyThread only. */
	MacsClient macsClient;

	/** Stops the page load; MacsClient posts here when its last peer has gone. */
	public static final Handler stopHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after the view is destroyed finds null and does nothing.
			if (webView != null)
				webView.stopLoading();
		}
	};

	static final Handler statusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (statusText != null) {
				// msg.obj is the status string that reportStatus put into the message.
				statusText.setText((String) msg.obj);
				statusText.setVisibility(View.VISIBLE);
			}
		}
	};

	/** Shows why a request was refused; may be called from the proxy's threads. */
	public static void reportStatus(String status) {
		// Message what 0 carries the text as obj; sending to a main-looper handler moves the view
		// update off the proxy's thread.
		statusHandler.sendMessage(statusHandler.obtainMessage(0, status));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(LayoutResources.lean_browser_view, container, false);
		webView = (WebView) view.findViewById(ViewIds.webView);
		statusText = (TextView) view.findViewById(ViewIds.textViewStatus);
		TextView urlInput = (TextView) view.findViewById(ViewIds.url_input);
		// Every editor action, whatever its id, loads the typed address; returning true tells the
		// text view the action was handled.
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				loadPage(v);
				return true;
			}
		});
		// The proxy starts before the first load, so the first page already goes through it:
		// setProxy runs at once, and the socket is already listening, so early connections wait in
		// its backlog until MacsClient accepts them.
		if (UserSettingsStore.getBoolean(SettingKey.AllowSurfing))
			startProxy();
		urlInput.setText(UserSettingsStore.getString(SettingKey.BrowserSearchEngine));
		loadPage(urlInput);
		return view;
	}

	/** Opens the address in the address bar; one without a scheme is taken as http. */
	static void loadPage(TextView urlInput) {
		// Surrounding spaces are trimmed; an empty or all-blank bar loads nothing.
		String url = urlInput.getText().toString().trim();
		if (StringUtils.isEmpty(url))
			return;
		if (!url.contains("://"))
			url = "http://" + url;
		// Written back so the bar shows exactly the address that was loaded; webView must still
		// exist when this runs.
		urlInput.setText(url);
		webView.loadUrl(url);
	}

	/**
	 * Opens the local proxy port, points the web view at it and starts MacsClient on it towards
	 * the node (its address and base port, as node requests reach it), the account's hash key as
	 * the billing value.
	 */
	void startProxy() {
		final ServerSocket serverSocket;
		try {
			// Port 0 lets the system choose a free port, the queue holds up to 50 waiting
			// connections, and binding to the loopback address accepts connections from the device
			// only. On failure the web view keeps loading directly.
			serverSocket = new ServerSocket(0, 50, InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
		} catch (IOException e) {
			Session.logError(logTag, "No local port for the proxy.", e);
			return;
		}
		// Points the web view at the chosen port on the main thread, before the client has
		// started.
		ProxyHelper.setProxy(webView, "127.0.0.1", serverSocket.getLocalPort(), Application.class.getName(),
				getActivity().getApplicationContext());
		// Read on the main thread before the hop; a null hash key becomes a billing value of 0 in
		// the task.
		final Long billingValue = CallSignaling.userAccount.hashKey;
		proxyThread.execute(new Runnable() {
			@Override
			public void run() {
				// An unset base port reads as 0 and falls back to 3010; any other value is used as
				// stored.
				int basePort = UserSettingsStore.getInt(SettingKey.BasePort);
				macsClient = new MacsClient(serverSocket, HostResolver.getNodeAddress(UserSettingsStore.getLong(SettingKey.NodeID)),
						basePort == 0 ? 3010 : basePort, billingValue == null ? 0 : billingValue);
				macsClient.start();
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Queued on the same executor as startProxy's task, so a client still being started is
		// destroyed once it exists rather than left running.
		proxyThread.execute(new Runnable() {
			@Override
			public void run() {
				if (macsClient != null)
					macsClient.destroy();
				macsClient = null;
			}
		});
		// Cleared after the stop is queued; later status or stop messages then find null and are
		// dropped.
		webView = null;
		statusText = null;
		super.onDestroyView();
	}
}
