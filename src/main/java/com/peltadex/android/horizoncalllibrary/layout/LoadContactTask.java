/*
 * Callable that sends a GroupAdminNodeRequest and records the outcome on the request itself: the
 * status returned by send, or Error if send throws any exception. call delegates to runLoad and
 * returns the same request object, so whoever runs it reads the status from that result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class LoadContactTask implements Callable<GroupAdminNodeRequest> {

	LoadContactTask(ConferenceAddUserActivity activity,
	        GroupAdminNodeRequest item) {
		this.activity = activity;
		this.item = item;
		// item and boundItem refer to the same request object.
		boundItem = item;
	}

	public GroupAdminNodeRequest runLoad() {
		try {
			boundItem.setStatus(boundItem.send());
		} catch (Exception e) {
			boundItem.setStatus(ResponseStatus.Error);
		}
		return boundItem;
	}

	public GroupAdminNodeRequest call() {
		return runLoad();
	}

	final ConferenceAddUserActivity activity;
	final GroupAdminNodeRequest item;
	private final GroupAdminNodeRequest boundItem;
}
