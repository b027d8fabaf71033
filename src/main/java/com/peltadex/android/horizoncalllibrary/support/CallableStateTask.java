/*
 * Adapts a GroupAdminNodeRequest to Callable so it can run on an executor: call() sends the
 * request, stores the returned status on it, and returns that same request object. Any exception
 * from sending becomes an Error status instead of propagating.
 */
package com.peltadex.android.horizoncalllibrary.support;

import java.util.concurrent.Callable;

class CallableStateTask implements Callable
{
	final com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest execute;
	final GroupMembersAdapter owner;
	
	/**
	 * Refers to the same request object as execute.
	 */
	private final com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest stateRef;

	CallableStateTask(final GroupMembersAdapter owner, final com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest execute)
	{
		this.owner = owner;
		this.execute = execute;
		stateRef = this.execute;
	}
	
	public com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest runRequest()
	{
		// re-applies the request's current status; any failure marks it as an error
		try
		{
				stateRef.setStatus(stateRef.send());
		}
		catch (Exception e)
		{
			stateRef .setStatus(com.peltadex.android.horizoncalllibrary.node.ResponseStatus.Error);
		}
		return stateRef ;
	}	
	
		@Override
	public Object call() {
		return runRequest();
	}
}
