/*
 * Runnable that WebPageLoader.loadUrl posts to the UI thread. It enables JavaScript on the
 * loader's WebView, exposes an HtmlOutputBridge under the name HTMLOUT and installs a LoadClient.
 * It then logs the request and starts loading the loader's URI with the given headers.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.Session;

import java.util.Map;

class WebLoadTask implements Runnable
{

	final WebPageLoader outer;

	final Map headers;

	final Map<String, String> typedHeaders;

	WebLoadTask(WebPageLoader outer, Map headers)
	{
		this.outer = outer;
		this.headers = headers;
		typedHeaders = headers;

	}

	@Override @SuppressLint("SetJavaScriptEnabled") public void run()
	{
		// These settings are applied before loadUrl, so the loaded page can reach the HTMLOUT
		// bridge.
		outer.webView.getSettings().setJavaScriptEnabled(true);
		outer.webView.addJavascriptInterface(new HtmlOutputBridge(outer), "HTMLOUT");
		outer.webView.setWebViewClient(new LoadClient(this));

		Session.logError(WebPageLoader.logTag, "Loading URL: " + outer.uri.toASCIIString() + ", with headers: " + typedHeaders);

		outer.webView.loadUrl(outer.uri.toASCIIString(), typedHeaders);
	}

}
