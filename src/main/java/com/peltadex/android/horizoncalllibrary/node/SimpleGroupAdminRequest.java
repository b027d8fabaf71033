/*
 * Wraps one admin RequestType and up to two string arguments as an Admin NodeRequest. Missing
 * arguments are stored as empty strings, and buildMessage picks the AdminRequest constructor
 * according to which arguments are non-empty. transmit returns OK without writing, onResponse is
 * empty, and reply lines are handled only by the superclass.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.annotation.SuppressLint;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.RequestType;
import com.peltadex.android.horizoncalllibrary.message2.AdminRequest;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.List;

public class SimpleGroupAdminRequest extends NodeRequest {
    private final RequestType admin;

    private final String primaryArg;

    private final String secondaryArg;

    /**
     * Every constructor passes the same fixed zero, Admin type and Unknown code to NodeRequest;
     * they differ only in which arguments they keep.
     */
    public SimpleGroupAdminRequest(final RequestType admin) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.admin = admin;
        this.primaryArg = "";
        this.secondaryArg = "";

    }

    public SimpleGroupAdminRequest(final RequestType admin, final String toGroup) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.admin = admin;
        this.primaryArg = toGroup;
        this.secondaryArg = "";
    }

    public SimpleGroupAdminRequest(final RequestType admin,
                                   final String toGroup, final String key) {
        super(
                0,
                com.peltadex.android.horizoncalllibrary.message2.MessageType.Admin,
                MessageType.Unknown.getCode());

        this.admin = admin;
        this.primaryArg = toGroup;
        this.secondaryArg = key;
    }

    /**
     * A class-wide monitor returned by getLock, separate from the one in GroupAdminNodeRequest.
     */
    private static final Object LOCK = new Object();

    @Override
    public Object getLock() {
        return LOCK;
    }

    @Override
    protected CommunicationType getTariff() {
        return CommunicationType.Tcp;
    }

    @Override
    protected ResponseStatus transmit(final TcpConnection connection,
                                      final EncodedMessage message) {
        return ResponseStatus.OK;
    }

    @Override
    protected void onResponse(final String raw) {

    }

    @Override
    protected EncodedMessage buildMessage(final byte[] sourceId,
                                          final long timestamp, final boolean updateLastChatted) {
        final EncodedMessage returnValue;

        // The arguments are tested in order, so an empty primary argument sends no arguments even
        // when secondaryArg is set. ("", "k") builds AdminRequest(sourceId, admin), and ("g1", "")
        // sends only "g1".
        if (StringUtils.isEmpty(primaryArg)) {
            returnValue = new AdminRequest(sourceId, admin);
        } else if (StringUtils.isEmpty(secondaryArg)) {
            returnValue = new AdminRequest(sourceId, admin, primaryArg);
        } else {
            returnValue = new AdminRequest(sourceId, admin, primaryArg,
                    secondaryArg);
        }

        return returnValue;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    protected void handleResponseLines(final int numLines,
                                       final List<String> lines) {
        // No reply fields are parsed here; only the superclass handling applies.
        super.handleResponseLines(numLines, lines);
    }

}
