/*
 * Runs the group-list request for an executor: call() goes to execute(), which records the status
 * from send() on the request, turning any exception into Error, and returns that same request so
 * the caller can read getGroupMemberships from it afterwards.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GetGroupsCallable implements Callable<GroupAdminNodeRequest>
{
	final GroupMembershipsCheckerTask 	owner;
	final GroupAdminNodeRequest			request;

	public GroupAdminNodeRequest execute() {
		try {
			request.setStatus(request.send());
		} catch (Exception e) {
			request.setStatus(ResponseStatus.Error);
		}
		return request;
	}

	GetGroupsCallable(GroupMembershipsCheckerTask owner, GroupAdminNodeRequest request) {
		this.owner = owner;
		this.request = request;
	}

	@Override
	public GroupAdminNodeRequest call() {
		return execute();
	}

}
