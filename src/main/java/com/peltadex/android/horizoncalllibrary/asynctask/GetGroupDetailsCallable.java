/*
 * Runs one group-details request for an executor: call() goes to execute(), which stores the
 * status from send() on the request (Error if send() throws) and returns that same request, so the
 * caller reads the detail fields from the object it submitted.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GetGroupDetailsCallable implements Callable<GroupAdminNodeRequest>
{
	final GroupMembershipsCheckerTask 	owner;
	final GroupAdminNodeRequest			request;
	
	public GroupAdminNodeRequest execute()
	{
		try
		{
			request.setStatus(request.send());
		} catch (Exception e)
		{
			request.setStatus(ResponseStatus.Error);
		}
		return request;
	}
	
	GetGroupDetailsCallable(GroupMembershipsCheckerTask owner, GroupAdminNodeRequest request)
	{
		this.owner = owner;
		this.request = request;
	}

	@Override
	public GroupAdminNodeRequest call()
	{
		return execute();
	}

}
