/*
 * Holds one node reply: a status byte, the raw comma separated reply text, the extra response
 * lines and a final-response flag. The constructor parses the reply once into call-route fields.
 * The NodeState getters return those fields under interface names that differ from the field
 * names; for example, getDuration gives the conversation id and getErrorCode gives the TCP port.
 * Only finalResponse can change after construction, through setKeepOpen. equals and hashCode use
 * the same twelve fields, and flagged is in neither.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeResponse implements NodeState {
    /**
     * Status code 0 resolves to VlaMode, and the empty reply takes the zero defaults below.
     * isSuccess on this shared instance reports true.
     */
    public static final NodeState EMPTY = NodeResponse.create(0, "", new ArrayList<String>(), true);

    private final ResponseStatus status;
    private final String nodeReply;
    /**
     * This is the one field left non-final, because setKeepOpen overwrites it.
     */
    private boolean finalResponse;
    private final long conversationId;
    private final String terminalIdOfCallee;
    private final VoipCoefficients localCoefs;
    private final VoipCoefficients localMtCoefs;
    private final int creditBalance;
    private final long numberToReserve;
    private final int tcpPort;
    private final long callerId;

    public static final NodeState create(int statusCode, String nodeReply, List<String> genericData, boolean isFinalResponse) {
        return new NodeResponse(statusCode, nodeReply, genericData, isFinalResponse);
    }

    /**
     * The list is kept as the reference passed in, so later changes by the caller show through
     * getLines, equals and hashCode.
     */
    private final List<String> genericData;
    private final boolean flagged;

    public NodeResponse(int statusCode, String nodeReply, List<String> genericData, boolean isFinalResponse) {
        // The cast keeps only the low eight bits, so a status of 200 becomes -56 and resolves to
        // OK. A byte that matches no constant becomes Unknown.
        status = ResponseStatus.fromCode((byte)statusCode);
        this.nodeReply = nodeReply;
        this.genericData = genericData;
        finalResponse = isFinalResponse;
        // The reply is a comma separated list; the MT coefficients and the trailing flag are optional
        if (StringUtils.isNotEmpty(nodeReply)) {
            // String.split drops trailing empty strings, so "1,2,,," yields two fields. An empty
            // field in the middle is kept, and parseLong or parseInt on it throws
            // NumberFormatException out of this constructor.
            String[] replies = nodeReply.split(",");
            // A reply with fewer than nine fields (a call route has fields 0-8) is treated like an
            // empty one and every field falls back to zero or empty.
            if (replies.length > 8) {
                conversationId = Long.parseLong(replies[0]);
                terminalIdOfCallee = replies[1];
                localCoefs = new VoipCoefficients(replies[2], replies[3], replies[4]);
                creditBalance = Integer.parseInt(replies[5]);
                numberToReserve = Long.parseLong(replies[6]);
                tcpPort = Integer.parseInt(replies[7]);
                callerId = Long.parseLong(replies[8]);
                int index = 9;
                // The MT coefficients need at least twelve fields, taken from indexes 9 to 11, and
                // index then ends at 12. With ten or eleven fields, index stays at 9 and the
                // default coefficients are used.
                if (replies.length > 11) {
                    localMtCoefs = new VoipCoefficients(replies[index], replies[++index], replies[++index]);
                    index++;
                }
                else {
                    localMtCoefs = new VoipCoefficients();
                }

                // The flag is read from the first field after the coefficients: index 9 for ten or
                // eleven fields, index 12 for thirteen or more. With eleven fields, field 10 is
                // never read. Any text other than "0" sets the flag.
                if (index < replies.length) {
                    flagged = !replies[index].equals("0");
                    index++;
                }
                else {
                    flagged = false;
                }
            }
            else {
                conversationId = 0L;
                terminalIdOfCallee = "";
                localCoefs = new VoipCoefficients();
                localMtCoefs = new VoipCoefficients();
                creditBalance = 0;
                numberToReserve = 0L;
                tcpPort = 0;
                callerId = 0L;
                flagged = false;
            }
        }
        else {
            // A reply that StringUtils.isNotEmpty rejects gets the same defaults as a reply that
            // is too short.
            conversationId = 0L;
            terminalIdOfCallee = "";
            localCoefs = new VoipCoefficients();
            localMtCoefs = new VoipCoefficients();
            creditBalance = 0;
            numberToReserve = 0L;
            tcpPort = 0;
            callerId = 0L;
            flagged = false;
        }
    }

    @Override
    public ResponseStatus getStatus() {
        return status;
    }

    /**
     * Whatever the argument, finalResponse becomes true, which isSuccess then returns.
     */
    @Override
    public void setKeepOpen(boolean keepOpen) {
        finalResponse = true;
    }

    @Override
    public List<String> getLines() {
        return genericData;
    }

    /**
     * The result comes from the final-response flag given at construction or set by setKeepOpen,
     * not from the status.
     */
    @Override
    public boolean isSuccess() {
        return finalResponse;
    }

    @Override
    public long getDuration() {
        return conversationId;
    }

    @Override
    public String getMessage() {
        return terminalIdOfCallee;
    }

    @Override
    public VoipCoefficients getPrimaryTariff() {
        return localCoefs;
    }

    @Override
    public VoipCoefficients getSecondaryTariff() {
        return localMtCoefs;
    }

    @Override
    public int getRetryCount() {
        return creditBalance;
    }

    @Override
    public long getStartTime() {
        return numberToReserve;
    }

    @Override
    public int getErrorCode() {
        return tcpPort;
    }

    @Override
    public long getExpiry() {
        return callerId;
    }

    @Override
    public boolean isRetryable() {
        return flagged;
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to a plain
     * NodeResponse. Two responses that differ only in the trailing flag compare equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NodeResponse other = (NodeResponse)obj;
        if (callerId != other.callerId)
            return false;
        if (conversationId != other.conversationId)
            return false;
        if (creditBalance != other.creditBalance)
            return false;
        if (genericData == null)
        {
            if (other.genericData != null)
                return false;
        }
        else if (!genericData.equals(other.genericData))
            return false;
        if (finalResponse != other.finalResponse)
            return false;
        if (localCoefs == null)
        {
            if (other.localCoefs != null)
                return false;
        }
        else if (!localCoefs.equals(other.localCoefs))
            return false;
        if (localMtCoefs == null)
        {
            if (other.localMtCoefs != null)
                return false;
        }
        else if (!localMtCoefs.equals(other.localMtCoefs))
            return false;
        if (nodeReply == null)
        {
            if (other.nodeReply != null)
                return false;
        }
        else if (!nodeReply.equals(other.nodeReply))
            return false;
        if (numberToReserve != other.numberToReserve)
            return false;
        if (status != other.status)
            return false;
        if (tcpPort != other.tcpPort)
            return false;
        if (terminalIdOfCallee == null)
        {
            if (other.terminalIdOfCallee != null)
                return false;
        }
        else if (!terminalIdOfCallee.equals(other.terminalIdOfCallee))
            return false;
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Each long is folded into an int by XOR of its high and low 32 bits. The boolean adds
        // 1231 or 1237, and a null field adds 0, matching the null checks in equals.
        result = prime * result + (int)(callerId ^ (callerId >>> 32));
        result = prime * result + (int)(conversationId ^ (conversationId >>> 32));
        result = prime * result + creditBalance;
        result = prime * result + ((genericData == null) ? 0 : genericData.hashCode());
        result = prime * result + (finalResponse ? 1231 : 1237);
        result = prime * result + ((localCoefs == null) ? 0 : localCoefs.hashCode());
        result = prime * result + ((localMtCoefs == null) ? 0 : localMtCoefs.hashCode());
        result = prime * result + ((nodeReply == null) ? 0 : nodeReply.hashCode());
        result = prime * result + (int)(numberToReserve ^ (numberToReserve >>> 32));
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        result = prime * result + tcpPort;
        result = prime * result + ((terminalIdOfCallee == null) ? 0 : terminalIdOfCallee.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        return "NodeResponse [status=" + status + ", nodeReply=" + nodeReply + ", genericData=" + genericData + ", isFinalResponse=" + finalResponse + ", conversationId=" + conversationId + ", terminalIdOfCallee=" + terminalIdOfCallee + ", localCoefs=" + localCoefs + ", localMtCoefs=" + localMtCoefs + ", creditBalance="
                + creditBalance + ", numberToReserve=" + numberToReserve + ", tcpPort=" + tcpPort + ", callerId=" + callerId + "]";
    }
}
