/*
 * Base for one request to a node, run through send(). send holds the subclass's lock and checks
 * the network. It then opens a TcpConnection to the configured node, with a failover address when
 * allowed, and reads the node's header. The subclass builds and writes its message and transmits
 * any follow-up data. NodeProtocol then reads the response: the address goes to onResponse, the
 * lines go to handleResponseLines, and both are kept in a NodeResponse. The request is charged in
 * a finally block, using the timing mode the response lines left behind.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.os.Message;

import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;

import java.io.IOException;
import java.util.List;

public abstract class NodeRequest
{
    private static final String TAG = NodeRequest.class.getName();

    /**
     * This flag is shared by all requests. send sets it false while running and true when done, so
     * isInRequest reports true when no send is in progress.
     */
    private static volatile boolean inRequest = true;
    protected TcpConnection socket;
    protected long requestId;
    protected NodeProtocol protocol;
    private final MessageType instruction;
    protected final int messageType;
    protected NodeResponse response;
    /**
     * A value of -1 makes send resolve addresses from the node id in settings. Any other value is
     * passed to HostResolver in place of that node id.
     */
    protected int addressIndex;
    /**
     * Starts as RealTime and drops to Default when the response lacks usable account lines.
     * applyCharge passes it to chargeDataEvent.
     */
    private UpdateMode timingMode;

    public NodeRequest(long requestId, MessageType instruction, int messageType)
    {
        this.requestId = requestId;
        protocol = new NodeProtocol();
        addressIndex = -1;
        this.instruction = instruction;
        timingMode = UpdateMode.RealTime;
        this.messageType = messageType;
    }

    private static void setInRequest(boolean inRequest)
    {
        NodeRequest.inRequest = inRequest;
    }

    protected ResponseStatus checkConnection()
    {
        if (!Session.isNetworkConnected())
        {
            return ResponseStatus.NotConnected;
        }

        return ResponseStatus.OK;
    }

    /**
     * Receives the 4 header bytes that readHeader got from the node, so it can only be called
     * after the connection has been opened and read.
     */
    protected abstract EncodedMessage buildMessage(byte[] header, long requestId, boolean relay);

    protected abstract void onResponse(String address);

    protected abstract CommunicationType getTariff();

    protected String getLogTag()
    {
        return getClass().getName();
    }

    /**
     * Called after the request bytes are written; its status decides how the response is read and,
     * for PutDataMessage, is the final result.
     */
    protected abstract ResponseStatus transmit(TcpConnection socket, EncodedMessage message) throws IOException;

    /**
     * Handles the response lines by their shape. A first line with the account prefix updates
     * expiry and free-call numbers and notifies the credit handler. A first line starting with -26
     * notifies the error handler. Otherwise, three or more lines refresh the account from the
     * third line, and exactly five lines may carry a transmute instruction in the fifth.
     */
    protected void handleResponseLines(int lineCount, List<String> lines)
    {
        if (lineCount > 0 && StringUtils.isNotEmpty(lines.get(0)) && lines.get(0).startsWith(Strings.ACCOUNT_PREFIX))
        {
            // Fields 1 and 2 of the split are used, so the line must contain at least two
            // semicolons. For example, a line with the account prefix, then ;x;y, sets expiry x
            // and free-call numbers y.
            final String[] account_details = lines.get(0).split(";");
            CallSignaling.userAccount.setExpiryDate(account_details[1]);
            CallSignaling.userAccount.setFreeCallNumbers(account_details[2]);
            MainActivity.creditHandler.sendMessage(new Message());
            return;
        }
        else if (lineCount > 0 && StringUtils.isNotEmpty(lines.get(0)) && lines.get(0).startsWith("-26"))
        {
            MainActivity.errorHandler.sendMessage(new Message());
            return;
        }
        else if (lineCount > 2)
        {
            // A third line with more than one semicolon field builds a new UserAccount, assigned
            // to both userAccount and charges. A single-field third line downgrades timing to
            // Default instead.
            String[] data = lines.get(2).split(";");
            if (data.length > 1)
            {
                CallSignaling.userAccount = CallSignaling.charges = new UserAccount(data, instruction);
            }
            else
            {
                timingMode = UpdateMode.Default;
            }

            if (lineCount == 5 && lines.size() == 5 && StringUtils.isNotBlank(lines.get(4)) && lines.get(4).equals("TRANSMUTE TO CASH"))
            {
                Session.logError(TAG, "Server has transmuted call back to cash");
                CallSignaling.callState.clearAnswerInfo();
            }
            if (lineCount == 5 && lines.size() == 5 && StringUtils.isNotBlank(lines.get(4)) && lines.get(4).startsWith("TRANSMUTE TO ADVERT"))
            {
                Session.logError(TAG, "Server has transmuted call from cash to advert");
                String[] scsv = lines.get(4).split(",");
                if (scsv.length > 1)
                {
                    // Example: TRANSMUTE TO ADVERT,42 gives advert id 42. A message id of zero or
                    // less is stored as 0. A non-numeric id throws, and send turns that into
                    // Error.
                    long advertID = Long.parseLong(scsv[1]);
                    int messageID = Session.getFurthestExpiryAdvertMessageId(advertID);
                    Session.logError(TAG, "messageId: " + messageID + ", advertid: " + advertID);
                    CallSignaling.callState.setAnswerInfo(messageID <= 0 ? 0 : messageID, advertID);
                }
            }
        }
        else
        {
            timingMode = UpdateMode.Default;
        }

    }

    public abstract Object getLock();

    public NodeResponse getResponse()
    {
        return response;
    }

    /**
     * Runs the whole exchange under getLock(), so requests sharing a lock never overlap. Any
     * exception becomes Error, and a failed network check returns NotConnected before a connection
     * is opened; in both cases the finally block still runs.
     */
    public ResponseStatus send()
    {
        ResponseStatus result;
        synchronized (getLock())
        {
            setInRequest(false);
            try
            {
                Session.logError(TAG, "Starting Request (instruction: " + instruction + ")");

                MessagesActivity.setNetworkBusy(true);

                result = checkConnection();
                if (result != ResponseStatus.OK)
                {
                    return result;
                }

                // A BasePort setting of 0 means the default port 3010 is used.
                int basePort = UserSettingsStore.getInt(SettingKey.BasePort);
                long targetNode;

                // This compares against the code of the other MessageType enum. EmailTo messages
                // go to the master node, and everything else goes to the user's node.
                if (messageType == com.peltadex.android.horizoncalllibrary.message.MessageType.EmailTo.getCode())
                {
                    targetNode = UserSettingsStore.getLong(SettingKey.MasterNode);
                }
                else
                {
                    targetNode = UserSettingsStore.getLong(SettingKey.NodeID);
                }
                // With failover allowed, a second address is resolved and given to the connection
                // alongside the primary.
                if (UserSettingsStore.getBoolean(SettingKey.AllowFailover))
                {
                    socket = new TcpConnection(addressIndex < 0 ? HostResolver.getNodeAddress(targetNode) : getPrimaryAddress(),
                            addressIndex < 0 ? HostResolver.resolveNodeAddress(targetNode, UserSettingsStore.getBoolean(SettingKey.AllowFailover),
                                    SharedStrings.value) : getFailoverAddress(), basePort == 0 ? 3010 : basePort);
                }
                else
                {
                    socket = new TcpConnection(addressIndex < 0 ? HostResolver.getNodeAddress(targetNode) : getPrimaryAddress(), basePort == 0 ? 3010
                            : basePort);
                }

                // The header must be read before the message is built, because buildMessage needs
                // it. The message is written before transmit adds anything further.
                byte[] header = protocol.readHeader(socket);
                EncodedMessage message = buildMessage(header, requestId, false);
                byte[] request = message.getBytes();
                socket.writeBytes(request);

                result = transmit(socket, message);

                // For non-PutDataMessage requests, the status byte is always read and the
                // protocol's result replaces transmit's. For PutDataMessage, the status byte is
                // read only if transmit did not fail, and transmit's result is kept.
                if (this.instruction != MessageType.PutDataMessage)
                {
                    result = protocol.readResponse(socket, this.instruction != MessageType.PutDataMessage || !result.isFailure(), result);
                }
                else
                {
                    protocol.readResponse(socket, this.instruction != MessageType.PutDataMessage || !result.isFailure(), result);
                }
                if (protocol.getAddress() != null)
                {
                    onResponse(protocol.getAddress());
                }
                // Lines are handled only when the list holds at least the announced count.
                // Otherwise timing falls back to Default.
                if (protocol.getLineCount() > 0 && protocol.getLines() != null && protocol.getLines().size() >= protocol.getLineCount())
                {
                    handleResponseLines(protocol.getLineCount(), protocol.getLines());
                }
                else
                {
                    timingMode = UpdateMode.Default;
                }

                // The response is always marked as the last block, and carries whatever the
                // protocol decoded.
                response = new NodeResponse(result.getCode(), protocol.getAddress(), protocol.getLines(), true);

            }
            catch (Exception e)
            {
                MediaStorage.logException(getLogTag(), "NodeRequest Send() Exception:" + e.toString(), e);
                result = ResponseStatus.Error;
            }
            finally
            {
                // Every instruction except Surf is charged here, even after a failure. This
                // happens before inRequest is cleared.
                if (this.instruction != MessageType.Surf)
                {
                    applyCharge(socket);
                }

                Session.logError(TAG, "Ending Request (instruction: " + instruction + ")");
                setInRequest(true);
            }
        }
        return result;
    }

    /**
     * A null socket is skipped, as when a fresh request fails its network check. The log shows the
     * charge times 100 truncated, so 0.257 logs as 25.
     */
    protected void applyCharge(TcpConnection socket)
    {
        if (socket != null)
        {
            float charge = CallSignaling.userAccount.chargeDataEvent(socket, getTariff(), getTimingMode());
            Session.logError(getLogTag(), "Charge = " + (int) (charge * 100) + " (" + charge + ") from credit " + CallSignaling.userAccount.getBalance());
            SettingsFragment.refreshScreen();
        }
    }

    private String getPrimaryAddress()
    {
        return HostResolver.getNodeAddress(addressIndex);
    }

    private String getFailoverAddress()
    {
        return HostResolver.resolveNodeAddress(addressIndex, UserSettingsStore.getBoolean(SettingKey.AllowFailover), SharedStrings.value);
    }

    private UpdateMode getTimingMode()
    {
        return timingMode;
    }

    public static boolean isInRequest()
    {
        return inRequest;
    }

}
