/*
 * Watches each page load of the loader's web view. A start clears the error flag and tells the
 * loader, and an error sets the flag, logs and reports the network error text. A finish with no
 * error runs script that passes the whole document markup to the HTMLOUT bridge, so the three
 * callbacks share the one flag and rely on coming in that order.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Reports the load of the loader's page: the start, a network error, or on completion the page
 * itself, which script passes to the HTMLOUT bridge.
 */
class LoadClient extends WebViewClient
{
	final WebLoadTask task;

	/**
	 * Set by an error so the error page that finishes loading afterwards is not taken for the reply.
	 */
	protected boolean failed = false;

	LoadClient(WebLoadTask task)
	{
		this.task = task;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		// Cleared at every start so that an error from an earlier load cannot block the reply of
		// this one.
		failed = false;
		task.outer.onStart();
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		failed = true;
		Session.logError(WebPageLoader.logTag, "Error " + errorCode + " loading " + failingUrl + ": " + description);
		task.outer.onError(WebPageLoader.networkErrorText);
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (!failed)
		{
			// innerHTML leaves out the html element itself, so the script wraps the markup in html
			// tags again before handing it to the bridge.
			view.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
		}
	}
}
