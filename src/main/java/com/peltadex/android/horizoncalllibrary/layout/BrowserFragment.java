/*
 * onCreateView looks up the views, builds the download popup and wires the navigation and bookmark
 * buttons to helper listener classes. It then sets up the web view so that every page start
 * updates the address bar and the shared currentUrl. webView and currentUrl are static, so they
 * outlive the fragment: a rebuilt tab reopens the last page instead of the home page, and the
 * helper classes reach the web view without a fragment reference. Addresses typed by the user
 * always go through loadPage.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltadex.android.horizoncalllibrary.R;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ViewIds;

/**
 * The Browser tab: a web view with an address bar, back/refresh/home buttons and downloads that
 * run through FileDownloadTask with an inline bar and a progress popup.
 */
public class BrowserFragment extends Fragment {

	static final String logTag = BrowserFragment.class.getName();
	static final String downloadPath = "/Download/";

	/**
	 * Replaced every time onCreateView runs, so it points at the newest fragment's view.
	 */
	static WebView webView;
	/**
	 * Kept across fragment instances; set by loadPage and by every page start.
	 */
	static String currentUrl;
	/** The home page, taken from the chosen search engine setting. */
	static String searchEngineUrl;

	/**
	 * True between onPageStarted and onPageFinished.
	 */
	boolean isLoading;
	EditText urlInput;
	View addBookmarkButton;
	ProgressBar downloadProgressBar;
	TextView downloadPercentage;
	PopupWindow downloadPopup;
	ProgressBar popupProgressBar;
	TextView popupProgressText;
	Handler downloadHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.browser, container, false);
		// Read again on each onCreateView, so a changed setting takes effect the next time the tab
		// is built.
		searchEngineUrl = UserSettingsStore.getString(SettingKey.BrowserSearchEngine);
		webView = (WebView) view.findViewById(ViewIds.webView);
		urlInput = (EditText) view.findViewById(ViewIds.url_input);
		addBookmarkButton = view.findViewById(ViewIds.add_bookmark);
		downloadProgressBar = (ProgressBar) view.findViewById(ViewIds.download_progressbar);
		downloadPercentage = (TextView) view.findViewById(ViewIds.downloadProgress_percentage);

		View popupView = inflater.inflate(R.layout.browser_download_popup, null);
		popupProgressBar = (ProgressBar) popupView.findViewById(ViewIds.download_window_progressbar);
		popupProgressText = (TextView) popupView.findViewById(ViewIds.download_window_progress);
		downloadPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One DownloadProgressHandler serves as both the download message handler and the bookmark
		// button's click listener.
		DownloadProgressHandler progressHandler = new DownloadProgressHandler(this);
		downloadHandler = progressHandler;
		addBookmarkButton.setOnClickListener(progressHandler);

		BrowserNavClickListener navListener = new BrowserNavClickListener(this);
		view.findViewById(ViewIds.menu_imagebtn_back).setOnClickListener(navListener);
		view.findViewById(ViewIds.menu_imagebtn_refresh).setOnClickListener(navListener);
		view.findViewById(ViewIds.menu_imagebtn_menu).setOnClickListener(navListener);
		view.findViewById(ViewIds.menu_imagebtn_home).setOnClickListener(navListener);

		// JavaScript is on for every page loaded in this view.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isLoading = true;
				// Set on every page start, so redirects and followed links become the page to
				// reopen.
				currentUrl = url;
				urlInput.setText(url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isLoading = false;
			}
		});
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Every download starts a new FileDownloadTask with only the URL; the user agent,
				// type and length are not passed on.
				new FileDownloadTask(BrowserFragment.this).execute(url);
			}
		});
		urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action loads the trimmed text; returning true consumes the action.
				loadPage(v.getText().toString().trim());
				return true;
			}
		});

		// currentUrl comes before the home page, so returning to the tab reopens the last page;
		// when both are empty nothing loads.
		String start = currentUrl != null ? currentUrl : searchEngineUrl;
		if (!StringUtils.isEmpty(start))
			loadPage(start);
		return view;
	}

	/** Opens an address typed into the address bar; one without a scheme is taken as http. */
	void loadPage(String url) {
		if (StringUtils.isEmpty(url))
			return;
		if (!url.contains("://"))
			url = "http://" + url;
		currentUrl = url;
		urlInput.setText(url);
		webView.loadUrl(url);
	}
}
