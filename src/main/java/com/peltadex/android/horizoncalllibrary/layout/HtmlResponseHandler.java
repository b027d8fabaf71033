/*
 * Object that the web view exposes to page JavaScript. processHTML receives a page's HTML, logs
 * it, removes fixed wrapper tags around plain text, and logs what remains.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.webkit.JavascriptInterface;

import com.peltadex.android.horizoncalllibrary.Session;

class HtmlResponseHandler
{

	private static final String TAG = HtmlResponseHandler.class.getName();

	public HtmlResponseHandler()
	{
	}

	@JavascriptInterface
	public void processHTML(final String html)
	{
		Session.logMessage(TAG,"HTML Response From Server: " + html);

		//cleanup the html response
		String cleanHTML = html.replace("<html><head></head><body>","");
		cleanHTML = cleanHTML.replace("<pre style=\"word-wrap: break-word; white-space: pre-wrap;\">","");
		cleanHTML = cleanHTML.replace("</pre>","");
		cleanHTML = cleanHTML.replace("</body></html>","");

		Session.logMessage(TAG,cleanHTML);
	}

}
