/*
 * Worker that sends a MemberGetMember admin request and reduces the reply to one line of text.
 * MemberGetMemberClickListener submits it to an executor and waits for the result.
 */
package com.peltadex.android.horizoncalllibrary.layout;

import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.node.SimpleGroupAdminRequest;

import java.util.concurrent.Callable;

class MemberGetMemberCallable implements Callable {
    /**
	 * The reference to the outer class.	 */
    final MemberGetMemberClickListener owner;

    MemberGetMemberCallable(final MemberGetMemberClickListener owner) {
        this.owner = owner;
    }

    public String loadMemberGetMemberResponse() {
        final SimpleGroupAdminRequest contactDbAdminRequest = new SimpleGroupAdminRequest(RequestType.MemberGetMember);
        contactDbAdminRequest.send();

        return contactDbAdminRequest.getResponse() != null && contactDbAdminRequest.getResponse().getLines() != null
                && contactDbAdminRequest.getResponse().getLines().size() > 3 ? (String) contactDbAdminRequest.getResponse().getLines().get(3) : "No Response";
    }

    @Override
	public Object call() {
        // Delegates, so the executor's Future carries the String result typed as Object.
        return loadMemberGetMemberResponse();
    }
}
