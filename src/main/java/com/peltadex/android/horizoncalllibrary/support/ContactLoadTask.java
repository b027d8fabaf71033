/*
 * A Callable that sends one group-admin request and stores the outcome on it, returning the same
 * request object so the caller can read its status.
 */
package com.peltadex.android.horizoncalllibrary.support;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

class ContactLoadTask implements Callable {
    final GroupMembersAdapter owner;
    final GroupAdminNodeRequest item;

    private final GroupAdminNodeRequest itemRef;

    ContactLoadTask(GroupMembersAdapter owner, GroupAdminNodeRequest item) {
        this.owner = owner;
        this.item = item;
        this.itemRef = item;
    }

    public GroupAdminNodeRequest process() {
        try {
            // Any exception from send is recorded as ResponseStatus.Error instead of being passed
            // on to the executor.
            itemRef.setStatus(itemRef.send());
        } catch (Exception e) {
            itemRef.setStatus(ResponseStatus.Error);
        }
        return itemRef;
    }

    public Object call() {
        return process();
    }
}
