/*
 * Sends a group admin request and stores its outcome on the request itself, so the caller gets the
 * same object back with its status set.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GroupCallable implements Callable<GroupAdminNodeRequest> {
	final CreateGroupActivity activity;
	final GroupAdminNodeRequest contact;
	private final GroupAdminNodeRequest cachedResult;

	GroupCallable(CreateGroupActivity a,GroupAdminNodeRequest cr) {
		activity = a;
		contact = cr;
		cachedResult = contact;
	}

	public GroupAdminNodeRequest runTask() {
		try {
			cachedResult.setStatus(cachedResult.send());
		} catch(Exception e) {
			// Any exception is recorded as Error rather than thrown.
			cachedResult.setStatus(ResponseStatus.Error);
		}
		return cachedResult;
	}
	
	
	
	@Override
	public GroupAdminNodeRequest call() {
		return runTask();
	}
	
	

	
	
}
