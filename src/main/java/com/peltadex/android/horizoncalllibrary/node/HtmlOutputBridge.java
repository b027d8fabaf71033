package com.peltadex.android.horizoncalllibrary.node;

import android.webkit.JavascriptInterface;

import com.peltadex.android.horizoncalllibrary.Session;

/**
 * Script bridge (HTMLOUT) through which the loaded page hands its HTML back to the loader.
 */
class HtmlOutputBridge
{
	final WebPageLoader outer;

	HtmlOutputBridge(WebPageLoader outer)
	{
		this.outer = outer;
	}

	/**
	 * Called from script on a background thread; the markup the WebView wraps plain text in is
	 * removed and the text is handed to the loader on the UI thread.
	 */
	@JavascriptInterface
	public void processHTML(final String html)
	{
		Session.logMessage(WebPageLoader.logTag, "HTML Response From Server: " + html);

		String cleanHTML = html.replace("<html><head></head><body>", "");
		cleanHTML = cleanHTML.replace("<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "");
		cleanHTML = cleanHTML.replace("</pre>", "");
		cleanHTML = cleanHTML.replace("</body></html>", "");

		final String response = cleanHTML;
		outer.activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				outer.handleResponse(response);
			}
		});
	}
}
