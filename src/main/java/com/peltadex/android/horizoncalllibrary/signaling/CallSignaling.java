/*
 * Handles client-side call and message signalling over short TCP exchanges with a server whose
 * hosts and port block sit in static fields that every instance shares. The outgoing requests
 * (text message, credit top-up) open a TcpConnection and write a request buffer, then read one
 * status byte. Only on OK do they go on to read a 4-byte key that feeds a hash, and they close the
 * connection in a finally block. Incoming routing and transfer requests are parsed and copied into
 * the static callState. startRinging then opens the ringing socket that receiveCancel reads and
 * that the talking and busy tasks write and close. Charging figures from server JSON and
 * per-connection byte counts update the static userAccount.
 */
package com.peltadex.android.horizoncalllibrary.signaling;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.ParamKey;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.message2.TransferInfo;
import com.peltadex.android.horizoncalllibrary.message2.TransferParameters;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.account.UserAccount;
import com.peltadex.android.horizoncalllibrary.account.RoutingHeader;
import com.peltadex.android.horizoncalllibrary.account.ServerRouting;
import com.peltadex.android.horizoncalllibrary.account.MessageHeader;
import com.peltadex.android.horizoncalllibrary.account.RegistrationBuffer;
import com.peltadex.android.horizoncalllibrary.account.TerminalInfo;
import com.peltadex.android.horizoncalllibrary.account.VoucherBuffer;
import com.peltadex.android.horizoncalllibrary.account.Digests;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class CallSignaling
{
    /**
     * Opened by startRinging to callState's UDP address on its TCP port. receiveCancel reads it,
     * and the talking and busy tasks close it after their single write.
     */
    protected TcpConnection ringingSocket;
    /**
     * cancelCalls tries this socket first and closes it whether or not the cancel byte was
     * written.
     */
    protected TcpConnection clientRoutingSocket;
    /**
     * cancelCalls reaches this socket only when the routing socket is null or its cancel write
     * threw.
     */
    protected TcpConnection clientCallingSocket;

    /**
     * Static, so all instances share the hosts and ports. Each constructor call overwrites them,
     * and the last instance built wins.
     */
    public static String serverHost;
    /**
     * Passed to TcpConnection as a second host only when the AllowFailover setting is on.
     */
    public static String backupHost;
    /**
     * Holds the routing type of the last request handled by serverRouting.
     */
    protected static byte routingFlags;
    /**
     * Every port below is derived from basePort in setBasePort; see the worked example there.
     */
    protected static int basePort;
    protected static int callPort;
    protected static int ringingPort;
    protected static int creditPort;
    protected static int messagePort;
    protected static int transferPort;
    protected static int statusPort;
    protected static int pollPort;

    /**
     * Strips a leading "00", every '*', the first '+' and the first '#', then parses the rest as a
     * long. Example: "0044*12#3" becomes "44*12#3", then "4412#3", then "44123", giving 44123.
     * Null returns -1. An empty remainder or any other non-digit, such as a second '#' or a space,
     * makes Long.parseLong throw NumberFormatException, which is not caught here.
     */
    public static long parseNumber(String data)
    {
        if (data == null) return -1L;

        if (data.startsWith("00")) data = data.substring(2, data.length());
        data = data.replace("*", "");
        data = data.replaceFirst("\\+", "");
        data = data.replaceFirst("#", "");

        long number = Long.parseLong(data);
        return number;
    }

    /**
     * The int is narrowed to a byte before comparing, so only its low 8 bits count (256 + x maps
     * like x). Text and Sms keep their own type, VoiceMail maps to Voice, and every other code
     * also falls back to Voice.
     */
    public static CommunicationType callTypeFromCode(int code)
    {
        byte btCode = (byte)code;
        if ( btCode == MessageType.Text.getCode() )
            return CommunicationType.Text;
        else if ( btCode == MessageType.VoiceMail.getCode() )
            return CommunicationType.Voice;
        else if ( btCode == MessageType.Sms.getCode() )
            return CommunicationType.Sms;
        else
            return CommunicationType.Voice;
    }
    public static ResponseStatus resultFromCode(byte code)
    {
        return ResponseStatus.fromCode(code);
    }

    /**
     * Convert ticks to a calendar date
     */
    public static Calendar calendarFromTicks(long ticks)
    {
        long jan1ad0001;
        Date date;
        Calendar calendar;

        jan1ad0001 = 621355968000000000L;
        // Subtracting the fixed offset and dividing by 10000 gives the milliseconds Date expects.
        // For example, an input of offset + 25000 gives 2 ms, because integer division drops the
        // remainder. Inputs below the offset give negative milliseconds, a date before 1970.
        ticks = (ticks - jan1ad0001) / 10000;
        date = new Date(ticks);

        // The Calendar is set to UTC, so its fields read as UTC whatever the device's default time
        // zone is.
        calendar = Calendar.getInstance( TimeZone.getTimeZone("UTC") );
        calendar.setTime(date);

        return calendar;
    }
    /**
     * Queues the chosen custom progress media (.mp3 or .spx) as a message
     */
    private void playProgressMedia(ServerRouting serverRouting, boolean isPrivate)
    {
        MessageRecord dbMessage;
        long messageId;
        Calendar calendar;
        String sentDate;
        boolean wasRead;
        String message;

        // Nothing is queued unless this setting is non-empty and ends with .mp3 or .spx. The check
        // is case-sensitive, so "tone.MP3" is skipped.
        String progressFileName = UserSettingsStore.getString( SettingKey.ChosenCustomProgressMedia );

        if ( StringUtils.isNotEmpty(progressFileName) )
        {
            if (progressFileName.endsWith(".mp3") || progressFileName.endsWith(".spx"))
            {
            }
            else
            {
                return;
            }
        }
        else
        {
            return;
        }

        // The sender is the routing user id with a '+' prefix (user 4412 gives "+4412"), and the
        // message text is the media file name itself.
        String from = "+" + String.valueOf(serverRouting.getUserId());
        int messageThreadId = 1;
        String to = "";
        byte messageType = MessageType.ProgressMedia.getCode();
        calendar = GregorianCalendar.getInstance();

        sentDate = CallUtils.formatUtcTimestamp( calendar );
        int state = 5;
        messageId = IdGenerator.nextId();
        message = progressFileName;
        wasRead = false;
        String messageFilename = null;
        int messageCost = 0;
        int amrPacketId = 0;

        // Stored as a progress-media message with a fresh id from IdGenerator, zero cost and
        // unread. It is handed to a MessageListTask bound to MainActivity's current instance and
        // started at once.
        dbMessage = new DbMessage(from, messageThreadId, to, messageType,
                sentDate, state, true, message, "", messageId, 0L, wasRead,
                messageFilename, amrPacketId);

        MessageListTask messageListTask = new MessageListTask(MainActivity.getInstance(), 0L,
                dbMessage, dbMessage.getMessageId(), isPrivate, messageCost);

        messageListTask.executeSafely(new Void[0]);
    }

    /**
     * Stores both hosts in the static fields and derives every port through setBasePort, which
     * also saves the base port. A basePort of zero or less becomes 3000.
     */
    public CallSignaling(String server, String backupServer, int basePort)
    {
        serverHost = server;
        backupHost = backupServer;

        setBasePort(basePort);
    }

    /**
     * Set by cancelCalls and never cleared in this class. receiveCancel uses its own local of the
     * same name, not this field.
     */
    protected boolean cancelled;
    /**
     * Sends byte 5 on the routing socket first; if that write succeeds it returns true without
     * touching the calling socket. The finally block still closes the routing socket, since
     * finally runs after the return. If the routing socket is null or its write throws, the same
     * is tried on the calling socket. The method returns false only when neither write succeeded.
     */
    public boolean cancelCalls()
    {
        this.cancelled = true;

        //cancel clientRouting First
        if (clientRoutingSocket != null)
        {
            try
            {
                clientRoutingSocket.writeByte((byte) 5);
                Session.logError(TAG, "Cancel clientRouting Sent");
                return true;
            }
            catch ( Exception ex)
            {
                Session.logError(TAG, "Cancel clientRouting Exception", ex);

            }
            finally
            {
                if (clientRoutingSocket != null)
                    clientRoutingSocket.close();
            }
        }
        else
        {
            Session.logError(TAG, "clientRoutingSocket was Null" );
        }

        if (clientCallingSocket != null)
        {
            try {

                clientCallingSocket.writeByte((byte) 5);
                Session.logError(TAG, "Cancel clientCalling Sent");
                return true;
            }
            catch ( Exception ex)
            {
                Session.logError(TAG, "Cancel clientCalling Exception", ex);

            }
            finally
            {
                if (clientCallingSocket != null)
                    clientCallingSocket.close();
            }
        }
        else
        {
            Session.logError(TAG, "clientCallingSocket was Null" );
        }

        return false;
    }

    public void setBasePort(int requestedBasePort)
    {
        // Non-positive values fall back to 3000, and the chosen base is saved under BasePort.
        // Example: 5000 gives call 5000, ringing 5001, credit 5002, message 5003, transfer 5004,
        // status 5099 and poll 5100. With 0 the same offsets apply to 3000.
        if ( requestedBasePort > 0 )
            basePort = requestedBasePort;
        else
            basePort = 3000;

        UserSettingsStore.setInt( SettingKey.BasePort, basePort );

        callPort = basePort;
        ringingPort = basePort + 1;
        creditPort = basePort + 2;
        messagePort = basePort + 3;
        transferPort = basePort + 4;
        statusPort = basePort + 99;
        pollPort = basePort + 100;
    }

    /**
     * Logs the connection's byte counts and the resulting charge
     */
    public static void logCallUsage(String from, TcpConnection connection)
    {
        // Unlike logCallUsageFor there is no null check, so connection must be non-null or this
        // first line throws NullPointerException.
        Session.logError(from, "Bytes Out: " + connection.getWriteLength());
        Session.logError(from, "Bytes In : " + connection.getBytesReadSize());

        // Charges the connection as NotTcp in real-time mode through chargeDataIfEnabled, then
        // logs the returned balance and refreshes the settings screen.
        float balance = CallSignaling.userAccount.chargeDataIfEnabled(connection, CommunicationType.NotTcp, UpdateMode.RealTime);

        // The balance is scaled by 100 and truncated toward zero: 1.239 gives 123 and -0.5 gives
        // -50.
        int newBal = (int) (balance * 100);

        Session.logError(from, "Charge = " + newBal + " (" + balance + ")");
        SettingsFragment.refreshScreen();
    }
    /**
     * Logs the connection's byte counts and the charge for the given communication type
     */
    public static void logCallUsageFor(String from, TcpConnection connection, CommunicationType commType, UpdateMode updateMode)
    {
        // A null connection is skipped, so nothing is logged or charged for it.
        if ( connection == null ) return;
        Session.logError(from, "Bytes Out: " + connection.getWriteLength());
        Session.logError(from, "Bytes In : " + connection.getBytesReadSize());

        // Unlike logCallUsage, the communication type and update mode come from the caller, and
        // chargeDataEvent does the charging.
        float balance = CallSignaling.userAccount.chargeDataEvent(connection, commType, updateMode);

        int newBal = (int) (balance * 100);

        Session.logError(from, "Charge = " + newBal + " (" + balance + ")");
        SettingsFragment.refreshScreen();
    }

    /**
     * Null, empty or whitespace-only input changes nothing. Otherwise the JSON is applied field by
     * field straight into userAccount, callState and Session. A JSONException part-way, such as an
     * mtcCoefs object without c2, leaves the earlier assignments in place and skips the rest, and
     * the error is only logged.
     */
    public static void parseGenericData(String jsonGenericData, boolean realTime)
    {
        if ( jsonGenericData != null )
        {
            boolean bHasLength = StringUtils.isNotBlank(jsonGenericData);
            int defaultInteger = -1;
            double defaultDouble;
            String defaultString = "";

            try {
                if (bHasLength) {
                    JSONObject genericData = new JSONObject(jsonGenericData);
                    if (genericData.has(ParamKey.charging.getValue()))
                    {
                        JSONObject charging = genericData.getJSONObject(ParamKey.charging.getValue());
                        float balance;

                        // The server's creditBalance is taken only when realTime is true;
                        // otherwise the current balance is written back unchanged.
                        if ( charging.has(ParamKey.creditBalance.getValue()) && realTime )
                        {
                            defaultDouble = charging.getDouble(ParamKey.creditBalance.getValue());
                            balance = (float)defaultDouble;
                        }
                        else
                        {
                            balance = userAccount.getBalance();
                        }
                        userAccount.setBalance(balance);

                        float minUnitsRealTime;

                        // When minUnitsRealTime or dataCoefRealTime is missing, the account's
                        // offline value is used instead. Each call that carries a charging object
                        // therefore resets both real-time values.
                        if ( charging.has(ParamKey.minUnitsRealTime.getValue()) )
                        {
                            defaultDouble = charging.getDouble(ParamKey.minUnitsRealTime.getValue());
                            minUnitsRealTime = (float)defaultDouble;
                        }
                        else
                        {
                            minUnitsRealTime = userAccount.getMinUnitsOffline();
                        }
                        userAccount.setMinUnits(minUnitsRealTime);

                        float dataCoefOffline;

                        if ( charging.has(ParamKey.dataCoefRealTime.getValue()) )
                        {
                            defaultDouble = charging.getDouble(ParamKey.dataCoefRealTime.getValue());
                            dataCoefOffline = (float)defaultDouble;
                        }
                        else
                        {
                            dataCoefOffline = userAccount.getDataCoefOffline();
                        }
                        userAccount.setDataCoef(dataCoefOffline);

                        // c0, c1 and c2 must all be present. All three are read before any is
                        // stored, so one missing value leaves every Session coefficient as it was.
                        if (charging.has(ParamKey.mtcCoefs.getValue()))
                        {
                            JSONObject mtcCoefs = charging.getJSONObject(ParamKey.mtcCoefs.getValue());
                            defaultDouble = mtcCoefs.getDouble(ParamKey.c0.getValue());
                            float c0 = (float) defaultDouble;
                            defaultDouble = mtcCoefs.getDouble(ParamKey.c1.getValue());
                            float c1 = (float) defaultDouble;
                            defaultDouble = mtcCoefs.getDouble(ParamKey.c2.getValue());
                            float c2 = (float) defaultDouble;
                            Session.mtcCoef0 = c0;
                            Session.mtcCoef1 = c1;
                            Session.mtcCoef2 = c2;
                        }
                    }
                    long pollTimeInterval;

                    // Each top-level key below is optional, but an absent key resets its target
                    // rather than keeping it: poll time goes to 0, deviceId to "", and
                    // defaultRoute and defaultChatId to -1. These steps run even when there is no
                    // charging object.
                    if ( genericData.has(ParamKey.dnis.getValue()) )
                        pollTimeInterval = genericData.getLong(ParamKey.dnis.getValue());
                    else
                        pollTimeInterval = 0;

                    callState.setPollTime(pollTimeInterval);

                    String date;

                    if ( genericData.has(ParamKey.messageReceivedDate.getValue()) )
                        date = genericData.getString( ParamKey.messageReceivedDate.getValue() );
                    else
                        date = defaultString;

                    Session.deviceId = date;

                    int defaultRoute;

                    if ( genericData.has(ParamKey.typingSignal.getValue()) )
                        defaultRoute = genericData.getInt(ParamKey.typingSignal.getValue());
                    else
                        defaultRoute = defaultInteger;

                    Session.defaultRoute = defaultRoute;

                    int chatId;

                    if ( genericData.has(ParamKey.callerAppPermissions.getValue()) )
                        chatId = genericData.getInt( ParamKey.callerAppPermissions.getValue() );
                    else
                        chatId = defaultInteger;

                    Session.defaultChatId = chatId;
                }
            }
            catch (JSONException jsonError)
            {
                Session.logError(TAG, "Error parsing JSON Generic Data:" + jsonGenericData);
            }
        }
    }
    // PUT USER MESSAGE
    /*
        Sends the registration buffer, then on OK reads the 4-byte key and sends:
            TIMESTAMP             8
            AUTH TOKEN            20
            TEXTLENGTH            2
            (TEXT BUFFER)         ?
    */
    public int putUserTextMessage(String userId, long uniqueMessageId, long messageSeed, String text)
    {
        // Returns -2 without opening a socket when no one is logged in, and 6 on any exception. If
        // the registration is refused it returns that first status; otherwise it returns the
        // status byte that follows the text. In finally the socket is charged as Text in real time
        // and closed, whatever happened.
        TcpConnection putMessageSocket = null;
        long timestamp = messageSeed;
        byte[] messageBytes = null;
        byte [] authToken = null;
        short messageLength = 0;
        byte statusCode;

        try
        {
            if ( Session.isLoggedIn() == false )
            {
                statusCode = -2;
                return statusCode;
            }

            // With AllowFailover the backup host is passed to TcpConnection as well; otherwise
            // only serverHost is given.
            if ( UserSettingsStore.getBoolean(SettingKey.AllowFailover) )
                putMessageSocket = new TcpConnection(serverHost, backupHost, messagePort);
            else
                putMessageSocket = new TcpConnection(serverHost, messagePort);

            RegistrationBuffer reg = new RegistrationBuffer(userAccount.keyBytes, userAccount.getUserExt(), userId, uniqueMessageId);

            putMessageSocket.writeBytes(reg.buffer);

            statusCode = CallSignaling.resultFromCode( putMessageSocket.readByteDefault() ).getCode();

            // The update time is marked right after the first reply, before its status is checked,
            // so a refusal marks it too.
            CallManager.markUpdateTime();

            if ( statusCode == ResponseStatus.OK.getCode() )
            {
                // Must run straight after the OK byte, because it consumes the next 4 bytes of the
                // stream as the key.
                authToken = computeAuthToken(putMessageSocket, timestamp);

                // getBytes uses the platform default charset, and the byte count must fit a short.
                // Text over 32767 bytes ends as status 6: 40000 bytes casts to -25536 and the
                // array size goes negative, while 70000 casts to 4464 and the put overflows the
                // buffer.
                messageBytes = text.getBytes();
                messageLength = (short) messageBytes.length;

                // Little-endian layout of an 8-byte timestamp, 20 token bytes, a 2-byte length and
                // then the text, so "hi" gives a 32-byte buffer.
                byte[] buffer = new byte[8 + 20 + 2 + messageLength];
                ByteBuffer bb = ByteBuffer.wrap(buffer);
                bb.order(ByteOrder.LITTLE_ENDIAN);

                // The timestamp sent is messageSeed, the same value that computeAuthToken hashed
                // into the token.
                bb.putLong(timestamp);
                bb.put(authToken);
                bb.putShort(messageLength);
                bb.put(messageBytes);

                putMessageSocket.writeBytes(buffer);

                statusCode = resultFromCode( putMessageSocket.readByteDefault() ).getCode();
            }
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "PutUserTextMessage Exception:", ex);
            statusCode = 6;
        }
        finally
        {
            if ( putMessageSocket != null )
            {
                // Charged as Text even when the exchange failed part-way.
                logCallUsageFor("PutUserMessage", putMessageSocket, CommunicationType.Text, UpdateMode.RealTime);
                putMessageSocket.close();
            }
        }

        return statusCode;
    }

    /**
     * Copies the transfer's UDP port, caller id and its type, quality and call index into the
     * shared callState and CallDetails.callStatus, with no network traffic. The response is set to
     * OK before the copying starts. A failure there, such as a null argument, is therefore only
     * logged, and OK is still returned.
     */
    public ResponseStatus startRingingTransfer(TransferInfo transferParameters)
    {
        ResponseStatus response = ResponseStatus.Error;

        try
        {
            Session.logError(TAG, "(7) Start Ringing (Transfer)");
            Session.logError(TAG, "(8) Ringing parameters: " + transferParameters);

            response = ResponseStatus.OK;

            callState.setUdpPort(transferParameters.getUdpPort());
            callState.cidType = transferParameters.getCallerIdType();
            callState.cid = transferParameters.getCallerId();
            callState.quality = transferParameters.getQuality();
            callState.vCallIndex = transferParameters.getCallIndex();
            callState.setPhoneNumber(transferParameters.getCallerId());
            CallDetails.callStatus = transferParameters.getCallIndex();

            Session.logError(TAG, callState.toString());
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "Ringing", ex);
        }
        return response;
    }

    /**
     * Parses the transfer, answers with an OK byte, resolves the VoIP server and fills callState.
     * It returns the parsed TransferInfo, or null if parsing, the write or the local-host lookup
     * throws. callState can be partly updated when null comes back, since the phone number is set
     * before the write.
     */
    public TransferInfo performTransfer(TcpConnection socket, byte[] data)
    {
        TransferInfo transferParameters = null;
        InetAddress ipAddress;
        String voipDomainName;

        try
        {
            Session.logError(TAG, "(3) Starting transfer...");

            transferParameters = TransferParameters.parse(data);

            callState.setPhoneNumber(transferParameters.getCallerId());

            // Volume, brightness and zoom levels are reset to 0 for the new call, as serverRouting
            // also does.
            Session.volumeLevel = 0.0f;
            Session.brightLevel = 0.0f;
            Session.zoomLevel = 0.0f;

            Session.logError(TAG, "(4) Send reserved (transfer)...");

            // The OK byte goes out before the server name is resolved, so the peer is answered
            // even when resolution later falls back.
            socket.writeByte(ResponseStatus.OK.getCode());

            // Resolve the voip server by its host id, falling back to the local host
            ipAddress = InetAddress.getLocalHost();
            // Any failure here is only logged, and ipAddress stays the local host, so callState's
            // UDP address then points at this device.
            try
            {
                voipDomainName = transferParameters.getVoipServer() + HostResolver.domainSuffix;
                voipDomainName = HostResolver.resolveHost(voipDomainName);

                ipAddress = InetAddress.getByName(voipDomainName);
            }
            catch ( Exception ex)
            {
                Session.logError(TAG, "Error while resolving voip server for transfer request");
            }



            callState.setPhoneNumber( transferParameters.getCallerId() );
            callState.setUdpIp(ipAddress.getHostAddress());
            callState.setTcpPort(transferParameters.getTcpPort());
            // The conversation id serves both as sessionId and as the timestamp.
            callState.sessionId = transferParameters.getConversationId();
            callState.setTimestamp(transferParameters.getConversationId());
            callState.setDisplayText( transferParameters.getVoipServer() );
            callState.numberDialled = transferParameters.getNumberDialled();
            callState.extraInfo = transferParameters.getVoipServer();

            Session.isChatPrivate( callState.getPhoneNumber() );
        }
        catch (UnknownHostException ex)
        {
            Session.logError(TAG, "Transfer", ex);
            transferParameters = null;
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "Transfer", ex);
            transferParameters = null;
        }

        return transferParameters;
    }

    // SERVER ROUTING
    public ResponseStatus serverRouting(TcpConnection socket, byte[] data)
    {
        // Reads the optional generic data, answers with ReservedPhone plus the conversation id,
        // fills callState and queues any progress media. For instruction 15 it also registers a
        // message routing. Returns OK, or Error if anything throws, by which point some replies
        // may already have been written and callState partly set.
        ResponseStatus response = null;
        InetAddress ipAddress;

        try {
            Session.logError(TAG, "(3) Starting ServerRouting...");

            ServerRouting serverRouting = new ServerRouting(data);
            short genericDataSize = serverRouting.getGenericDataSize();

            // A size of zero or less skips the read, so charging and session values from earlier
            // requests stay in place.
            if (genericDataSize > 0) {
                byte[] generic = new byte[genericDataSize];

                Session.logError(TAG, "(4) Receive routing data...");

                //read the expected generic data bytes
                socket.readFully(generic, genericDataSize, TcpConnection.readTimeout);

                PayloadDecoder decoder = new PayloadDecoder();
                // The same bytes are decoded twice: once to keep on serverRouting and once for
                // parseGenericData with realTime true. A server creditBalance therefore replaces
                // the account balance.
                serverRouting.setGenericData(new String(decoder.decode(generic), "UTF-8"));

                parseGenericData(new String(decoder.decode(generic), "UTF-8"), true);
            }

            routingFlags = serverRouting.getRoutingType();

            callState.setPhoneNumber(serverRouting.getUserId());

            Session.volumeLevel = 0.0f;
            Session.brightLevel = 0.0f;
            Session.zoomLevel = 0.0f;

            Session.logError(TAG, "(4) Send reserved...");

            // The reply is the ReservedPhone status byte followed by the 8-byte little-endian
            // conversation id, so id 1 is sent as 01 00 00 00 00 00 00 00.
            socket.writeByte(ResponseStatus.ReservedPhone.getCode());

            byte[] convArray = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(serverRouting.getConversationId()).array();
            socket.writeBytes(convArray);

            ipAddress = serverRouting.getIpAddress();

            callState.setUdpIp(ipAddress.getHostAddress());
            callState.setTcpPort(serverRouting.getTcpPort());
            callState.sessionId = serverRouting.getConversationId();
            callState.setTimestamp(serverRouting.getConversationId());

            callState.setDisplayText(serverRouting.getTerminalId());

            callState.numberDialled = serverRouting.getNumberDialled();
            callState.extraInfo = serverRouting.getTerminalId();

            boolean isPrivate = Session.isChatPrivate(callState.getPhoneNumber());

            Session.logError(TAG, "(5) SEND PROGRESS");
            // Runs after the reply has been written, and queues nothing unless a .mp3 or .spx file
            // is chosen.
            playProgressMedia(serverRouting, isPrivate);

            // Instruction 15 registers a MessageBroker under the user id. Its host part is the
            // terminal id, or the InetAddress toString form when the terminal id is empty.
            if (serverRouting.getMiniHeader().instruction == 15) {
                MessageBroker incomingRouting = new MessageBroker(serverRouting.getUserId(), StringUtils.isNotEmpty(serverRouting.getTerminalId()) ? serverRouting.getTerminalId() : serverRouting.getIpAddress().toString(), serverRouting.getConversationId(), serverRouting.getTcpPort());
                Session.logError(TAG, "Incoming Message Routing: " + incomingRouting.toString() + " (polling socket)");
                Session.addMessageRouting(Long.valueOf(serverRouting.getUserId()).longValue(), incomingRouting.toString());
            }

            response = ResponseStatus.OK;
        }
        catch (UnknownHostException ex)
        {
            Session.logError(TAG, "ServerRouting", ex);
            response = ResponseStatus.Error;
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "ServerRouting", ex);
            response = ResponseStatus.Error;
        }
        return response;
    }

    // Reads one command byte from the ringing socket; 5 means the call was cancelled
    public boolean receiveCancel()
    {
        // Starts as true, so a null ringingSocket reports cancelled. A 5 closes the socket and
        // returns true, -1 counts as a closed socket and goes to the catch, and any other byte
        // returns false. After an exception the result stays true unless a call task exists whose
        // stage is not 1. This local shadows the cancelled field, which is left untouched.
        boolean cancelled = true;
        try
        {
            boolean toCancel = false;
            if (ringingSocket != null)
            {
                byte commandByte = ringingSocket.readByte(0);
                toCancel = (commandByte == 5);
                if (toCancel)
                {
                    ringingSocket.close();
                }
                else
                {
                    if ( commandByte == -1)
                        throw new Exception("Socket closed prematurely.");
                    cancelled = false;
                }
            }
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "ReceiveCancel", ex);
            if (CallActivity.callTask != null)
            {
                int status = CallActivity.callTask.getCallStage();
                if (status != 1)
                    cancelled = false;
            }
        }
        return cancelled;
    }

    //TALKING
    public int sendTalking()
    {
        // Runs TalkingTask on a new single-thread executor and blocks on get, so the caller waits
        // as if the write were inline. The task closes ringingSocket either way. 6 is returned for
        // a failed write, an interruption or an execution error.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Integer> sendTalkingCommand = executorService.submit(new TalkingTask(this, ringingSocket));

        try
        {
            return sendTalkingCommand.get(); // From Future class
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }

        return 6; // Fail
    }

    //BUSY
    public int sendBusy()
    {
        // Same pattern as sendTalking but with BusyTask. Afterwards the ringing socket is closed,
        // so receiveCancel cannot read it until startRinging opens a new one.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Future<Integer> sendBusyCommand = executorService.submit(new BusyTask(this, ringingSocket));

        try
        {
            return sendBusyCommand.get(); // From Future class
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }

        return 6; // Fail
    }

    /**
     * Connects to callState's UDP address on its TCP port, sends the terminal info and reads one
     * status byte. Only on OK does it read the 12-byte routing data, send byte 26 and copy the
     * header fields into callState and CallDetails.callStatus. Any exception is logged, and the
     * status read so far is returned, or Error if none was read.
     */
    public ResponseStatus startRinging()
    {
        byte[] bytes;
        ResponseStatus response = ResponseStatus.Error;
        String terminalId;

        try
        {
            Session.logError(TAG, "(7) Start Ringing");

            ringingSocket = new TcpConnection(callState.getUdpIp(), callState.getTcpPort());

            Session.logError(TAG, "(8) Ringing socket connected");

            terminalId = UserSettingsStore.getString(SettingKey.TerminalID);

            TerminalInfo terminalInfo = new TerminalInfo(callState.sessionId, callState.numberDialled, terminalId);

            Session.logError(TAG, "(9) Send ringing data");

            ringingSocket.writeBytes( terminalInfo.getBuffer() );

            response = resultFromCode( ringingSocket.readByteDefault() );

            Session.logError(TAG, "(10) Reply: " + response );

            if ( response == ResponseStatus.OK )
            {
                bytes = new byte[1024];

                // Exactly 12 bytes are awaited here, into a 1024-byte buffer that RoutingHeader
                // then parses.
                ringingSocket.readFully(bytes, 12, TcpConnection.readTimeout);

                // The extra receive is made only when bytes are already waiting; nothing more is
                // awaited if none have arrived.
                if ( ringingSocket.available() > 0 )
                {
                    Session.logError(TAG, "(11) Read ringing data...");
                    ringingSocket.receive(bytes, 12, 1, TcpConnection.readTimeout);
                }

                Session.logError(TAG, "(12) Send progress...");

                // Byte 26 is written before the header is parsed, so the peer gets it even if
                // parsing then throws.
                ringingSocket.writeByte((byte) 26);

                RoutingHeader rh = new RoutingHeader(bytes);

                // The header fields are copied under their own names: size becomes the UDP port,
                // flags the caller id type, conversationId the caller id and phone number, version
                // the quality, and routingType the call index.
                callState.setUdpPort(rh.size);
                callState.cidType = rh.flags;
                callState.cid = rh.conversationId;
                callState.quality = rh.version;
                callState.vCallIndex = rh.routingType;
                callState.setPhoneNumber(rh.conversationId);
                CallDetails.callStatus = callState.vCallIndex;

                Session.logError(TAG, callState.toString());
            }
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "Ringing", ex);
        }
        return response;
    }

    /**
     * Static and shared by every instance and by the static charging helpers; parseGenericData and
     * CreditTopUp both set its balance.
     */
    public static UserAccount userAccount = new UserAccount(null);
    // the same account under the name MainActivity reads; NodeRequest replaces both together
    public static UserAccount charges = userAccount;
    /**
     * Shared call state. The routing, transfer, ringing and applyCallParams paths write it, and
     * startRinging reads it for its connection.
     */
    public static CallDetails callState = new CallDetails();

    /**
     * Package-private so the talking and busy tasks log under the same tag.
     */
    static final String TAG = CallSignaling.class.getName();

    /*
            BUFFER PROTOCOL (CreditTopUp)
            ---------------
            VOUCHER BUFFER
            On OK: read 4-byte key, send hashed pins
            On OK: read 5-byte header with result and balance
        */
    public int CreditTopUp(String pin, long userId, long uniqueMessageId, long pin1, long pin2, long pin3)
    {
        // Returns -2 when there is no network and 6 on any exception. It also returns the first
        // non-200 status, or the status sent after the hashed pins. When the 5-byte header has
        // type 0, the header's length becomes the new balance and 200 is returned; otherwise the
        // header type itself is returned.
        TcpConnection creditSocket = null;
        int statusCode;

        try
        {
            statusCode = sessionStatusCode();
            if ( statusCode != 200 )
                return statusCode;

            if ( UserSettingsStore.getBoolean(SettingKey.AllowFailover) )
                creditSocket = new TcpConnection(serverHost, backupHost, creditPort);
            else
                creditSocket = new TcpConnection(serverHost, creditPort);

            VoucherBuffer voucher = new VoucherBuffer(userAccount.keyBytes, userAccount.getUserExt(), pin, userId, uniqueMessageId);

            creditSocket.writeBytes(voucher.data);

            statusCode = resultFromCode( creditSocket.readByteDefault() ).getCode();

            CallManager.markUpdateTime();

            if ( statusCode == 200 )
            {
                byte [] publicKeyBuff = new byte[4];
                // The 4 key bytes are little-endian, so 2A 00 00 00 gives 42.
                creditSocket.readFully(publicKeyBuff, publicKeyBuff.length, TcpConnection.readTimeout);

                ByteBuffer publicKeyBb = ByteBuffer.wrap(publicKeyBuff);
                publicKeyBb.order(ByteOrder.LITTLE_ENDIAN);
                int publicKey = publicKeyBb.getInt();

                // The hash combines the three stored terminal pins, the key and the three
                // caller-supplied pins. The pin string went into the voucher instead.
                creditSocket.writeBytes(Digests.hashExtendedFields(
                        UserSettingsStore.getLong(SettingKey.TerminalPin1),
                        UserSettingsStore.getLong(SettingKey.TerminalPin2),
                        UserSettingsStore.getLong(SettingKey.TerminalPin3),
                        publicKey,
                        pin1, pin2, pin3));

                statusCode = resultFromCode( creditSocket.readByteDefault() ).getCode();
                if ( statusCode == 200 )
                {
                    byte [] headerValue = new byte[5];
                    creditSocket.readFully(headerValue, headerValue.length, TcpConnection.readTimeout);

                    MessageHeader header = new MessageHeader(headerValue);

                    if (header.type == 0)
                    {
                        userAccount.setBalance(header.length);
                        statusCode = 200;
                    }
                    else
                        statusCode = header.type;
                }
            }
        }
        catch (Exception ex)
        {
            Session.logError(TAG, "CreditTopUp", ex);
            statusCode = 6;
        }
        finally
        {
            // The socket is closed here but not charged, unlike in putUserTextMessage.
            if ( creditSocket != null ) creditSocket.close();
        }

        return statusCode;
    }

    /**
     * Consumes the next 4 bytes as a little-endian key (01 00 00 00 is 1) and hashes it with the
     * three stored terminal pins and the timestamp. IO and digest errors propagate to the caller,
     * and putUserTextMessage turns them into 6.
     */
    private byte[] computeAuthToken(TcpConnection socket, long timestamp)
            throws IOException, NoSuchAlgorithmException
    {
        byte [] publicKeyBuff = new byte[4];
        socket.readFully(publicKeyBuff, publicKeyBuff.length, TcpConnection.readTimeout);

        ByteBuffer publicKeyBb = ByteBuffer.wrap(publicKeyBuff);
        publicKeyBb.order(ByteOrder.LITTLE_ENDIAN);
        int publicKey = publicKeyBb.getInt();

        return Digests.hashFields(
                UserSettingsStore.getLong(SettingKey.TerminalPin1),
                UserSettingsStore.getLong(SettingKey.TerminalPin2),
                UserSettingsStore.getLong(SettingKey.TerminalPin3),
                publicKey, timestamp);
    }

    /**
     * Checks only network connectivity: -2 when offline, otherwise 200. Login state is not
     * checked.
     */
    private static int sessionStatusCode()
    {
        if (Session.isNetworkConnected() == false )
        {
            return -2;
        }

        return 200;
    }

    /**
     * Copies the UDP address, port and caller id type into callState and the call index into
     * CallDetails.callStatus. It does no I/O and always returns 200.
     */
    public int applyCallParams(UdpDetails udpDetails)
    {
        int statusCode;
        statusCode = 200;

        callState.setUdpIp( udpDetails.getUdpIp() );
        callState.setUdpPort( udpDetails.getUdpPort() );
        callState.cidType = udpDetails.getCidType();

        CallDetails.callStatus = udpDetails.getVCallIndex();

        return statusCode;
    }
}
