package com.peltadex.android.horizoncalllibrary.node;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Reports the start of the load, asks the finished page for its HTML through the HTMLOUT bridge,
 * and turns a failed load into the loader's network error.
 */
class LoadClient extends WebViewClient
{
	final WebLoadTask task;

	LoadClient(WebLoadTask task)
	{
		this.task = task;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		task.outer.onStart();
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		view.loadUrl("javascript:window.HTMLOUT.processHTML(document.getElementsByTagName('html')[0].outerHTML);");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		Session.logError(WebPageLoader.logTag, "Load failed (" + errorCode + "): " + description + " " + failingUrl);
		task.outer.onError(WebPageLoader.networkErrorText);
	}
}
