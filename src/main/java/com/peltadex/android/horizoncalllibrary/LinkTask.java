/*
 * Runs as a Callable that looks up a target id's primary address and records the pair as an alias
 * in Session. It returns OK or Error.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UserExtLookupRequest;

import java.util.concurrent.Callable;

final class LinkTask implements Callable<ResponseStatus> {
    final String targetId;

    LinkTask(String targetId) {
        this.targetId = targetId;
    }

    public ResponseStatus link() {
        UserExtLookupRequest request = new UserExtLookupRequest(this.targetId);
        request.send();
        ResponseStatus responseStatus = ResponseStatus.Error;
        // The result is Error only when there is no response or the response status is Error; any
        // other response counts as success.
        if (!(request.getResponse() == null || request.getResponse().getStatus() == ResponseStatus.Error)) {
            String userExt = request.getPrimaryAddress();
            try {
                // If either value is not a decimal long, the alias is skipped silently, yet the
                // task still returns OK.
                Session.addAlias(Long.valueOf(userExt).longValue(), Long.valueOf(this.targetId).longValue());
            } catch (NumberFormatException unused) {
            }
            responseStatus = ResponseStatus.OK;
        }
        return responseStatus;
    }

    @Override
    public ResponseStatus call() {
        return link();
    }
}
