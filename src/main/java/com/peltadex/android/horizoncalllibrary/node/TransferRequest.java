/*
 * NodeRequest describing a transfer. It carries the transfer, file, port, call and caller fields
 * and packs them into a TransferMessage when the base class builds the message. The tariff follows
 * the inherited messageType, the first line of each server reply is logged, and one static lock is
 * shared by all instances.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.TransferMessage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.List;

public class TransferRequest extends NodeRequest {

    private static final Object LOCK = new Object();

    /**
     * Always Transfer, matching the type passed to the base constructor.
     */
    final MessageType transferType = MessageType.Transfer;

    protected final Activity activity;
    final long transferId;
    final String fileName;
    /**
     * The ports are short, so a value above 32767 is held as a negative number: 40000 is stored as
     * -25536 and reads back as 40000 through & 0xFFFF.
     */
    final short tcpPort;                    //TCP port
    final short udpPort;                    //UDP port
    final byte callIndex;                   //Call index
    final long callerUserExt;
    /**
     * Copy of the requestId that is also handed to the base class; buildMessage sends this copy.
     */
    final long transferRequestId;
    final byte callerIdType;
    final long callerId;                    //Caller id
    final byte quality;
    final byte callRole;
    final boolean isTransfer;

    public TransferRequest(Activity a, long transferId, String fileName, short tcpPort, short udpPort,
                           byte callIndex, long callerUserExt, long requestId, byte callerIdType,
                           long callerId, byte quality, byte callRole, boolean isTransfer) {
        super(requestId, MessageType.Transfer, 0);
        activity = a;
        this.transferId = transferId;
        this.fileName = fileName;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.callIndex = callIndex;
        this.callerUserExt = callerUserExt;
        this.callerIdType = callerIdType;
        this.callerId = callerId;
        this.quality = quality;
        this.transferRequestId = requestId;
        this.callRole = callRole;
        this.isTransfer = isTransfer;
    }

    @Override
    protected CommunicationType getTariff() {
        return CallSignaling.callTypeFromCode(messageType);
    }

    @Override
    protected ResponseStatus transmit(TcpConnection tcpConnection, EncodedMessage message) {
        return ResponseStatus.OK;
    }

    @Override
    protected EncodedMessage buildMessage(byte[] bytes, long requestId, boolean advanced) {
        // The arguments are positional, and several share a type (two shorts, several bytes and
        // longs), so swapping tcpPort with udpPort, or callIndex with quality, would still
        // compile.
        TransferMessage msg = new TransferMessage(bytes, transferId, fileName, tcpPort, udpPort, callIndex, callerUserExt, transferRequestId,
                                                callerIdType, this.callerId, quality, callRole, isTransfer);
        return msg;
    }

    @Override
    protected void handleResponseLines(int responseCode, List<String> serverMessages){
        super.handleResponseLines(responseCode, serverMessages);
        // Assumes at least one server line; get(0) throws on an empty list after the base handling
        // has run.
        Session.logError(super.getLogTag(), serverMessages.get(0));
    }

    @Override
    protected void onResponse(String response) {
        if (StringUtils.isEmpty(response)) {

        }
    }

    @Override
    public Object getLock() {
        return LOCK;
    }
}
