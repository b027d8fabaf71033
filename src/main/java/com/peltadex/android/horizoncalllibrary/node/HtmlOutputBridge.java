/*
 * Takes the page markup that script hands over, strips the wrapper the web view puts around a
 * plain-text reply, and passes the remaining text to the loader's handleResponse on the UI thread.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.webkit.JavascriptInterface;

/**
 * Receives the loaded page from script (as window.HTMLOUT) and hands its text to the loader on the
 * UI thread.
 */
class HtmlOutputBridge
{
	final WebPageLoader outer;

	HtmlOutputBridge(WebPageLoader outer)
	{
		this.outer = outer;
	}

	/**
	 * A plain-text reply arrives wrapped by the web view as an HTML page; the wrapper is removed, so
	 * "SUCCESS;Code sent" reaches the loader as it was sent.
	 */
	@JavascriptInterface
	public void processHTML(final String html)
	{
		// Each replace removes one exact string wherever it occurs; markup that differs by a
		// single space or by attribute order stays in the text.
		String text = html.replace("<html><head></head><body>", "");
		text = text.replace("<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">", "");
		text = text.replace("</pre>", "");
		final String response = text.replace("</body></html>", "");
		// Script interface methods are not called on the UI thread, so the result is posted to the
		// activity's UI thread before the loader touches any views.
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
