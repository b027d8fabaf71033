/*
 * Sends a group admin request on an executor thread and stores the returned status on the request.
 * Any exception becomes an Error status, so the caller's future.get always receives the request
 * and reads the result from its status.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class GroupCreateCallable implements Callable {
	final ContactListAdapter adapter;
	final GroupAdminNodeRequest request;
	
	/**
	 * This is the same object as request; executeRequest works on this reference.
	 */
	private final GroupAdminNodeRequest pendingRequest;

	GroupCreateCallable(ContactListAdapter adapter, GroupAdminNodeRequest pendingRequest) {	
		this.adapter =adapter;
		this.request = pendingRequest;
		this.pendingRequest = pendingRequest;
	}
	
	  public GroupAdminNodeRequest executeRequest()
	  {
	    try {
	      this.pendingRequest.setStatus(this.pendingRequest.send());
	    }
	    catch (Exception e) {
	      this.pendingRequest.setStatus(ResponseStatus.Error);
	    }
	    return this.pendingRequest;
	  }

	  @Override
	  public GroupAdminNodeRequest call()
	  {
	    return executeRequest();
	  }	
}
