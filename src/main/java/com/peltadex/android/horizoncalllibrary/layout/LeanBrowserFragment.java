package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.LayoutResources;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The data-saving browser: its web view is served through the local Surf proxy (MacsClient),
 * which stops the page when no peer is left and reports dropped requests here.
 */
public class LeanBrowserFragment extends Fragment {

	static WebView webView;
	static TextView statusText;

	/** Stops the page load; MacsClient posts here when its last peer has gone. */
	public static final Handler stopHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (webView != null)
				webView.stopLoading();
		}
	};

	static final Handler statusHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (statusText != null) {
				statusText.setText((String) msg.obj);
				statusText.setVisibility(View.VISIBLE);
			}
		}
	};

	/** Shows why a request was refused; may be called from the proxy's threads. */
	public static void reportStatus(String status) {
		statusHandler.sendMessage(statusHandler.obtainMessage(0, status));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutResources.lean_browser_view, container, false);
		webView = (WebView) view.findViewById(ViewIds.webView);
		statusText = (TextView) view.findViewById(ViewIds.textViewStatus);
		return view;
	}

	@Override
	public void onDestroyView() {
		webView = null;
		statusText = null;
		super.onDestroyView();
	}
}
