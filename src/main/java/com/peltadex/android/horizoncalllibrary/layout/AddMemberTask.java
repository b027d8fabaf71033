/*
 * Callable run on a worker thread by the invite dialog; it sends one group admin request and
 * returns that same request object with its status filled in.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class AddMemberTask implements Callable {
    final AbbeyGroupInviteDialog owner;
    final GroupAdminNodeRequest request;
    private final GroupAdminNodeRequest result;

    AddMemberTask(AbbeyGroupInviteDialog owner, GroupAdminNodeRequest request) {
        this.owner=owner;
        this.request=request;
        // result is the request itself, so the status is written onto the caller's object.
        this.result=this.request;
    }

    public GroupAdminNodeRequest execute() {
        try {
            this.result.setStatus(this.result.send());
        } catch (Exception e) {
            // A thrown send becomes ResponseStatus.Error, so the caller's future sees a status
            // instead of an exception.
            this.result.setStatus(ResponseStatus.Error);
        }

        return this.result;
    }

    @Override
    public Object call() {
        return this.execute();
    }
}
