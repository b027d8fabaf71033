/*
 * Background job started by the link-SIM click handler. It sends one admin request of the
 * request-sim-link type that carries the text the user typed.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

class LinkSimRequestTask implements Runnable
{
	final LinkSimClickListener listener;
	final String url;

	LinkSimRequestTask(final LinkSimClickListener l, final String u)
	{
		this.listener = l;
		this.url = u;
	}

	@Override
	public void run()
	{
		try
		{
			new SimpleGroupAdminRequest(RequestType.RequestSimLink, this.url).send();
		}
		catch (final Exception e)
		{
			// Any exception from building or sending the request is logged here instead of
			// rethrown, because nothing on this worker thread would catch it.
			Session.logError(LinkSimActivity.TAG, "Exception executing DbAdmin request for request sim link. ", e);
		}
	}
}
