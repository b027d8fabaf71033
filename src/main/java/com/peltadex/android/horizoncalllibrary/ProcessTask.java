/*
 * Runs a GroupAdminNodeRequest as a Callable. It sends the request, stores the returned status on
 * it, and hands back that same request object.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.node.GroupAdminNodeRequest;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;

import java.util.concurrent.Callable;

final class ProcessTask implements Callable<GroupAdminNodeRequest> {
    private final GroupAdminNodeRequest activeTask;
    final GroupAdminNodeRequest task;

    ProcessTask(GroupAdminNodeRequest GroupAdminNodeRequest) {
        this.task = GroupAdminNodeRequest;
        this.activeTask = GroupAdminNodeRequest;
    }

    public GroupAdminNodeRequest runTask() {
        try {
            // An exception from send becomes an Error status on the request instead of being
            // propagated, so the caller always gets the request back.
            this.activeTask.setStatus(this.activeTask.send());
        } catch (Exception unused) {
            this.activeTask.setStatus(ResponseStatus.Error);
        }
        return this.activeTask;
    }

    @Override
    public GroupAdminNodeRequest call() {
        return runTask();
    }
}
