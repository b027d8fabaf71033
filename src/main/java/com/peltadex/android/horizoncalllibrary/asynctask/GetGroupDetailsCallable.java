package com.peltadex.android.horizoncalllibrary.asynctask;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

/**
 * Same wrapper as GetGroupsCallable, for the GetGroupDetails request. Failures become
 * ResponseStatus.Error on the returned request.
 */
class GetGroupDetailsCallable implements Callable<GroupAdminNodeRequest>
{
	final GroupMembershipsCheckerTask 	owner;
	final GroupAdminNodeRequest			request;
	private final GroupAdminNodeRequest	r;
	
	public GroupAdminNodeRequest execute()
	{
		try
		{
			// Exceptions from send() never reach future.get(). Callers must check getStatus()
			// instead.
			r.setStatus(r.send());
		} catch (Exception e)
		{
			r.setStatus(ResponseStatus.Error);
		}
		return r;
	}
	
	GetGroupDetailsCallable(GroupMembershipsCheckerTask owner, GroupAdminNodeRequest request)
	{
		this.owner = owner;
		this.request = request;
		this.r = request;
	}

	@Override
	public GroupAdminNodeRequest call()
	{
		return execute();
	}

}
