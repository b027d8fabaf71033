/*
 * Click handler for one recent-contact row. It builds a PendingMessageSender from the chooser's
 * extras and the number at this row's index, sends it, and finishes the chooser.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import android.view.View;

class RecentContactClickListener implements View.OnClickListener {
	
	final int index;
	final RecentContactsPopulator owner;

	RecentContactClickListener(RecentContactsPopulator recentContactsPopulator, int i) {
		this.owner = recentContactsPopulator;
		this.index = i;
	}

	@Override
	public void onClick(View v) {
		// index must match the row this listener was attached to, because recentNumbers is filled
		// in row order.
		PendingMessageSender sender = new PendingMessageSender(owner.activity.getExtras2(), owner.recentNumbers.get(index), owner.activity);
		sender.send();
		owner.activity.finish();
	}

}
