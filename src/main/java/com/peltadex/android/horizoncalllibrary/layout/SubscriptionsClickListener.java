/*
 * Forwards the clicked view to openSubscriptions on the held fragment after hideBadge is called
 * with 3, always in that order.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

/**
 * Records analytics code 3 before opening subscriptions.
 */
class SubscriptionsClickListener implements View.OnClickListener
{
	final SettingsFragment fragment;

	SubscriptionsClickListener(SettingsFragment fragment)
	{
		this.fragment = fragment;
	}

	public void onClick(View v)
	{
		fragment.hideBadge(3);
		fragment.openSubscriptions(v);
	}
}
