/*
 * Receives Firebase push messages and turns them into app actions. onMessageReceived reads the
 * body_loc_key data entry and sends call pushes to a PushRoutingThread, conference pushes to
 * handleConferenceJoin, and message and NPT pushes to executor tasks. The call and transfer
 * handlers parse string fields into numbers. They write the shared CallSignaling.callState and
 * Session levels through routeCall or routeTransfer, then ask Session.settings to ring and open a
 * ringing activity. handleDataMessage covers web-client queue setup and teardown and ordinary chat
 * pushes, which go to the shared CallManager.registrationThread before a notification is
 * considered. State lives in static fields of Session, CallSignaling, CallManager and
 * MessagesActivity, so handlers running on different threads write the same objects.
 */
package com.peltadex.android.horizoncalllibrary.fcm;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.IntegerResources;
import com.peltadex.android.horizoncalllibrary.PacketField;
import com.peltadex.android.horizoncalllibrary.ScreenWatcher;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.account.ServerRouting;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.cloud.WebQueueClient;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.message2.TransferInfo;
import com.peltadex.android.horizoncalllibrary.message2.TransferParameters;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.ScanQrCodeActvity;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Service that extends FirebaseMessagingService.
 * This contains all the logic for handling an incoming push message.
 */
public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Tag passed to the Session log calls in this class; it is the fully qualified class name.
     */
    private static final String logTag = MyFcmListenerService.class.getName();

    /**
     * Sends the user's chosen progress media file as a chat message to the caller in
     * serverRouting. Nothing is sent unless the ChosenCustomProgressMedia setting is non-empty and
     * ends in .mp3 or .spx, so "ring.wav" is skipped. The message is addressed to "+" plus the
     * caller's user id. The send itself runs on a pool through MessageListTask, so this method
     * returns before the message is delivered.
     */
    private void sendProgressMedia(ServerRouting serverRouting) {
        String progressMediaPath = UserSettingsStore.getString(SettingKey.ChosenCustomProgressMedia);
        if (StringUtils.isNotEmpty(progressMediaPath) && (progressMediaPath.endsWith(".mp3") || progressMediaPath.endsWith(".spx"))) {
            boolean isPrivate = false;
            String filename = progressMediaPath;

            // The message timestamp is the current time, formatted as UTC by CallUtils.
            String timestamp = CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance());
            // The recipient is the caller as "+<userId>" and the type is the ProgressMedia code.
            // The chosen file path is carried in the message, and IdGenerator gives each send a
            // new message id.
            MessageRecord message = new DbMessage("+" + String.valueOf(serverRouting.getUserId()), 1, "", MessageType.ProgressMedia.getCode(),
                    timestamp, 5, true, filename, "",
                    IdGenerator.nextId(), 0L, false, null, 0);

            // check if the chat is private so encryption can be performed if necessary
            isPrivate = Session.isChatPrivate("+" + serverRouting.getUserId());

            // MainActivity.getInstance() supplies the activity the task runs against, and the
            // privacy flag found above travels with the message.
            MessageListTask messageTask = new MessageListTask(MainActivity.getInstance(), 0L, message, message.getMessageId(), isPrivate, 0);
            messageTask.executeOnPool();
        }
    }

    /**
     * Posts a chat notification for senderUserExt unless the user has turned notifications off for
     * that number, or that sender's conversation is open while MessagesActivity is not busy. The
     * sender gets a "00" prefix before lookups: "4477" becomes "004477", and the setting checked
     * is NotificationsEnabled004477. userExt is not read here.
     */
    private void postNotification(String userExt, String messageText, String senderUserExt, String messageId) {
        // 999 numbers are matched against the active contact id
        String number = "00" + senderUserExt;
        // Stays empty for ordinary numbers. A number starting with 00999 fills it, which switches
        // both the setting key and the open-conversation test to the contact-id form.
        String checkNumber = "";
        if (number.startsWith("00999")) {
            checkNumber = number;
        } else if (number.startsWith("999")) {
            checkNumber = number;
        }

        // Example: sender "999123" gives number "00999123", so checkNumber is also "00999123" and
        // the key read is NotificationsEnabled00999123.
        boolean shouldSend = UserSettingsStore.getBooleanByName("NotificationsEnabled" + (StringUtils.isEmpty(checkNumber)?number:checkNumber));

        // Static flag owned by MessagesActivity; when it is set, the notification is shown
        // whatever conversation is open.
        boolean busy = MessagesActivity.isBusy;

        // Blank active ids fall back to "0" so the comparisons below have a value. A non-numeric
        // active contact id would still make Long.parseLong throw.
        String actId = StringUtils.isBlank(MessagesActivity.activeConversationId) ? "0" : MessagesActivity.activeConversationId;
        String actCid = StringUtils.isBlank(MessagesActivity.activeContactId) ? "0" : MessagesActivity.activeContactId;
        long activeCid = Long.parseLong(actCid);
        // For 00999 numbers, the parsed value is compared with the open contact id: "00999123"
        // parses to 999123, so the notification is held back only while contact 999123 is open.
        // Other numbers compare their Session.toChatId value with the open conversation id.
        boolean mismatch = StringUtils.isNotEmpty(checkNumber) ? (Long.parseLong(checkNumber) != activeCid) : !Session.toChatId(number).equals(actId);

        // Notify when busy, otherwise only when the open conversation isn't the one that sent the message.
        if (shouldSend && (busy || !busy && mismatch)) {
            // Uses the Session context rather than this service, and carries the message id.
            CallNotifications.showMessageNotification(Session.getContext(), senderUserExt, messageText, messageId);
        }
    }

    /**
     * Convert incoming Call message into ServerRouting and store it in the call state.
     */
    protected int routeCall(byte instruction, String IpOrDns, long conversationId, long numberDialled, short tcpPort, String userExt) {
        // Result is an int code from ResponseStatus: OK when every step below completes, Error
        // when any of them throws.
        int responseCode;
        try {
            // Stays 0 if userExt is not a number, so routing and call state are built for user 0
            // instead of the call being aborted.
            long userId = 0;
            try {
                userId = Long.parseLong(userExt);
            } catch (NumberFormatException e) {
                Session.logError(logTag, "NumberFormatException: ", e);
            }
            // Built from the raw push fields plus the parsed user id; resolveAddress runs before
            // the address is read further down.
            ServerRouting serverRouting = new ServerRouting(instruction, IpOrDns, conversationId, numberDialled, tcpPort, userId);
            serverRouting.resolveAddress();

            serverRouting.getRoutingType();

            // Store the caller in the call state
            CallSignaling.callState.setUserId(serverRouting.getUserId());

            // Reset the levels for the incoming call
            Session.volumeLevel = 0.0f;
            Session.brightnessLevel = 0.0f;
            Session.zoomLevel = 0.0f;

            // set Call State connection data
            InetAddress ipAddress = serverRouting.getIpAddress();
            // A null address here throws, and the outer catch turns that into the Error code.
            CallSignaling.callState.setUdpIp(ipAddress.getHostAddress());
            CallSignaling.callState.setTcpPort(serverRouting.getTcpPort());
            CallSignaling.callState.conversationId = serverRouting.getConversationId();
            // the relay knows the call by the session id the ring and the call send (as the push channel sets it)
            CallSignaling.callState.sessionId = serverRouting.getConversationId();
            // The routing terminal id is written to extraInfo, to the server id setter and to the
            // serverId field.
            CallSignaling.callState.extraInfo = serverRouting.getTerminalId();
            CallSignaling.callState.setServerId(serverRouting.getTerminalId());
            CallSignaling.callState.numberDialled = serverRouting.getNumberDialled();
            CallSignaling.callState.serverId = serverRouting.getTerminalId();

            // get the user's chosen progress media file and send it in a message to the user
            Session.log(logTag, "(5) SEND PROGRESS");
            // Runs after the call state is filled, so a failure here returns Error even though the
            // call state has already been written.
            sendProgressMedia(serverRouting);

            responseCode = ResponseStatus.OK.getCode();
        } catch (Exception e) {
            Session.logError(logTag, "ServerRouting", e);
            responseCode = ResponseStatus.Error.getCode();
        }
        return responseCode;
    }

    /**
     * Transfer counterpart of routeCall. It writes the TransferInfo's user, TCP port, conversation
     * and VoIP server into CallSignaling.callState and resets the Session levels. It returns the
     * OK code, or the Error code if anything throws. A failed name resolution does not fail the
     * method.
     */
    protected int routeTransfer(TransferInfo transferInfo) {
        int responseCode;
        try {

            // Default to the local host if resolving fails
            InetAddress ipAddress = InetAddress.getLocalHost();
            // The host name is the transfer's VoIP server with HostResolver.domainSuffix appended.
            // Only resolveHost and getByName failures are caught here, and they leave the local
            // host address in place for the call state.
            try {
                // resolve the fully specified domain to the ip address of voip server
                String resolvedHostName = HostResolver.resolveHost(transferInfo.getVoipServer() + HostResolver.domainSuffix);
                // store connection details
                ipAddress = InetAddress.getByName(resolvedHostName);
            } catch (Exception e) {
                Session.log(logTag, "Error while resolving voip server for transfer request");
            }

            // Store the pending call data
            CallSignaling.callState.setUserId(transferInfo.getUserId());

            // Reset the levels for the incoming call
            Session.volumeLevel = 0.0f;
            Session.brightnessLevel = 0.0f;
            Session.zoomLevel = 0.0f;

            // set Call State connection data
            CallSignaling.callState.setUdpIp(ipAddress.getHostAddress());
            CallSignaling.callState.setTcpPort(transferInfo.getTcpPort());
            // The conversation id is written directly, through setConversationId, and as
            // sessionId, matching what routeCall stores for incoming calls.
            CallSignaling.callState.conversationId = transferInfo.getConversationId();
            CallSignaling.callState.setConversationId(transferInfo.getConversationId());
            CallSignaling.callState.sessionId = transferInfo.getConversationId();
            // The VoIP server name fills extraInfo and both server id slots, where routeCall uses
            // the terminal id.
            CallSignaling.callState.extraInfo = transferInfo.getVoipServer();
            CallSignaling.callState.setServerId(transferInfo.getVoipServer());
            CallSignaling.callState.numberDialled = transferInfo.getNumberDialled();
            CallSignaling.callState.serverId = transferInfo.getVoipServer();

            responseCode = ResponseStatus.OK.getCode();
        } catch (Exception e) {
            Session.logError(logTag, "ServerRouting", e);
            responseCode = ResponseStatus.Error.getCode();
        }
        return responseCode;
    }

    /**
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // retrieve the notification body_loc_key, which indictes the instruction for the push
        Map<String, String> notification = remoteMessage.getData();
        remoteMessage.getFrom();

        if (notification != null) {
            String body_loc_key = notification.get("body_loc_key");
            if (body_loc_key == null) {
                // default to a message push
                body_loc_key = "NPM";
            }

            if (body_loc_key != null) {
                // Matching ignores case, so "npc" and "NPC" route the same way. Call pushes get
                // their own thread, so handleCallMessage's address resolution and ringing run off
                // the thread that delivered the push.
                if (body_loc_key.equalsIgnoreCase("NPC")) {
                    PushRoutingThread pushRoutingThread = new PushRoutingThread(this, remoteMessage);
                    pushRoutingThread.start();
                } else if (body_loc_key.equalsIgnoreCase("NPM")) {
                    // Each message push gets a new single-thread executor running
                    // ActionClickListener with this service and the message.
                    Executors.newSingleThreadExecutor().execute(new ActionClickListener(this, remoteMessage));
                } else if (body_loc_key.equalsIgnoreCase("NPCC")) {
                    // Conference pushes are handled on the delivering thread, and
                    // handleConferenceJoin starts the conference ringing screen directly.
                    handleConferenceJoin(remoteMessage);
                } else if (body_loc_key.equalsIgnoreCase("NPT")) {
                    // NPT pushes run ServiceEventTask on their own new single-thread executor.
                    Executors.newSingleThreadExecutor().execute(new ServiceEventTask(this, remoteMessage));
                } else {
                    // Keys other than the four above are logged and dropped.
                    Session.log(logTag, "Unknown instruction in Push!");
                }
            } else {
                Session.log(logTag, "No body_loc_key in Push!");
            }
        } else {
            // no notification data was sent
            Session.log(logTag, "No Data in Push!");
        }
    }

    /**
     * Handles data pushes by their instruction field. Instruction 72 opens web-client message
     * queues. Instruction 73 tears down the current web-client session if the queue ids match. Any
     * other value is treated as a chat message push, which may carry an encoded payload.
     */
    protected void handleDataMessage(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // check if this notification is web client support and handle properly
        if (data.containsKey(PacketField.instruction.getCode()) &&
                data.get(PacketField.instruction.getCode()).equals(String.valueOf(72))) {

            // The two queue ids are read under fixed key names, and ScanQrCodeActvity creates the
            // queues before its receiver is started.
            String webClientApp2QueueId = data.get("webClientApp2QueueId");
            String webClientQueue2AppId = data.get("webClientQueue2AppId");
            Session.log(logTag, "Web Client: Push webClientToPhone=" + webClientQueue2AppId + ", phoneTo2WebClient=" + webClientApp2QueueId + ")");
            // web client is requesting a new send queue for the app to respond to messages from the web client
            // application.
            ScanQrCodeActvity.createMessageQueue(webClientApp2QueueId, webClientQueue2AppId);
            ScanQrCodeActvity.startMessageReceiver();
        } else if (data.containsKey(PacketField.instruction.getCode()) &&
                data.get(PacketField.instruction.getCode()).equals(String.valueOf(73))) {
            // Teardown needs both ids present and both equal to the running client's ids, so a
            // push naming other queues leaves the current session running.
            String webClientToPhone = data.get("webClientQueue2AppId");
            String phoneTo2WebClient = data.get("webClientApp2QueueId");
            Session.log(logTag, "Web Client: Push webClientToPhone=" + webClientToPhone + ", phoneTo2WebClient=" + phoneTo2WebClient + ")");
            WebQueueClient webQueueClient = MessagesActivity.getWebQueueClient();
            if (webQueueClient != null && webQueueClient.getPhoneToWebQueueId() != null && webQueueClient.getWebToPhoneQueueId() != null) {
                String queue1Id = webQueueClient.getPhoneToWebQueueId();
                String queue2Id = webQueueClient.getWebToPhoneQueueId();
                if (phoneTo2WebClient != null && webClientToPhone != null && queue1Id.equals(phoneTo2WebClient) && queue2Id.equals(webClientToPhone)) {
                    // The client is stopped before the web client session is cleared and the
                    // refreshSettings broadcast is sent.
                    webQueueClient.stop();
                    MessagesActivity.setWebClientSession(null);
                    // cleanup the web message queue The App is no longer connected to a web client so there is nothing to read.
                    sendBroadcast(new Intent("com.horizon-app.refreshSettings"));
                }
            }
        } else {
            // The sender field is required here: equals is called on it below, and it is the
            // fallback number for the notification.
            String senderUserExt = data.get(PacketField.senderUserExt.getCode());
            String userExt = Session.formatNumber(senderUserExt);
            remoteMessage.getCollapseKey();
            String messageId = data.get(PacketField.messageId.getCode());
            // When formatNumber leaves the sender unchanged, a "+" is added: "4477" stays "4477"
            // and from becomes "+4477". A changed value is used as formatted. from goes to
            // postNotification as userExt.
            String from = senderUserExt.equals(userExt) ? ("+" + userExt) : userExt;


            // Defaults used when processing leaves them untouched: an empty number, not silent,
            // and the generic text Incoming Message.
            PushNotificationData pushNotificationData = new NotificationPreview();
            pushNotificationData.setNumber("");
            pushNotificationData.setSilent(false);
            pushNotificationData.setMessage("Incoming Message");

            if (data.containsKey(PacketField.payload.getCode())) {
                // All numeric fields are parsed before the try below, so a missing or non-numeric
                // field throws out of this method instead of being logged.
                PushDataV2 pushData = new PushDataV2(Long.parseLong(data.get(PacketField.recipientUserExt.getCode())),
                        Long.parseLong(data.get(PacketField.senderUserExt.getCode())), Long.parseLong(data.get(PacketField.headerId.getCode())),
                        Long.parseLong(data.get(PacketField.messageId.getCode())), Long.parseLong(data.get(PacketField.cdrToken.getCode())),
                        Integer.parseInt(data.get(PacketField.senderNodeId.getCode())), 0, "");
                pushData.setEncodedData(data.get(PacketField.payload.getCode()));
                // File size is the byte length of the decoded form of the payload set on the line
                // above.
                pushData.setFileSize(pushData.getDecodedData().length);
                MiniHeader miniHeader = new MiniHeader(8, 2660146828L);
                pushData.setMiniHeader(miniHeader);

                // A missing receivedDate becomes an empty string.
                pushData.setReceivedDate(data.containsKey(PacketField.receivedDate.getCode())?data.get(PacketField.receivedDate.getCode()):"");
                Session.log(logTag, "Push notification for message received with payload: " + pushData.toString());
                try {
                    // If no message handlers exist, a fresh RegistrationTask replaces
                    // CallManager.registrationThread and is initialized and started before use.
                    // Otherwise the existing shared task processes the push.
                    if (! CallManager.hasMessageHandlers()) {
                        // no message handlers set up
                        CallManager.registrationThread = new RegistrationTask();
                        CallManager.registrationThread.initialize();
                        CallManager.registrationThread.executeSafely();
                    }

                    // The task gets pushNotificationData and may fill in the number and text used
                    // for the notification below.
                    CallManager.registrationThread.processPushMessage(pushData, false, pushNotificationData);

                    Session.log(logTag, "Push notification for message processed");
                } catch (IOException e) {
                    Session.logError(logTag, "IOException while processing GCM data message", e);
                } catch (Exception e) {
                    Session.logError(logTag, "Exception while processing GCM data message", e);
                }
            }
            // In local-mode messaging, a ScreenWatcher is started with the power manager and the
            // Preference_Alarm_Interval integer resource.
            if (UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging)) {
                ScreenWatcher.getInstance((PowerManager) getSystemService(Context.POWER_SERVICE),
                        getResources().getInteger(IntegerResources.Preference_Alarm_Interval)).start();
            }

            // If processing supplied no number, the raw sender extension is used.
            if (StringUtils.isEmpty(pushNotificationData.getNumber())) {
                pushNotificationData.setNumber(senderUserExt);
            }

            // Reached for chat pushes with or without a payload: the call log is cleared, a
            // notification is considered, and the conversation list is refreshed.
            CallDetails.clearCallLog();
            Session.log(logTag, "About to post notification from FCM: " + pushNotificationData);
            postNotification(from, pushNotificationData.getMessage(), pushNotificationData.getNumber(), messageId);
            MainActivity.refreshConversations();
        }
    }

    /**
     * Handles call-routing pushes. Instruction 15 only records message routing for the caller. Any
     * other instruction routes an incoming call through routeCall, starts ringing through
     * Session.settings and, when ringing returns OK, opens RingingActivity. The returned status is
     * OK for the routing-only case, otherwise the ringing result.
     */
    protected ResponseStatus handleCallMessage(RemoteMessage remoteMessage) {
        ResponseStatus responseStatus;

        Map<String, String> data = remoteMessage.getData();
        // Byte.valueOf accepts only -128 to 127. Each numeric field parsed here must be present
        // and numeric, or a NumberFormatException ends the handling thread.
        byte instruction = Byte.valueOf(data.get(PacketField.instruction.getCode()));
        String ip;

        // A fully qualified domain name wins over a raw IP when both are sent; either string is
        // passed on as the address.
        if (data.containsKey(PacketField.fqdn.getCode())) {
            ip = data.get(PacketField.fqdn.getCode());
        } else {
            ip = data.get(PacketField.ip.getCode());
        }

        long conversationId = Long.valueOf(data.get(PacketField.conversationId.getCode()));
        long numberDialled = Long.valueOf(data.get(PacketField.numberDialled.getCode()));
        // Short.valueOf limits the port to -32768..32767, so a port such as 40000 fails to parse.
        short tcpPort = Short.valueOf(data.get(PacketField.tcpPort.getCode()));
        String callerUserExt = data.get(PacketField.callerUserExt.getCode());
        if (instruction == 15) {
            // The broker's string form is logged and stored in Session, keyed by the caller's
            // numeric extension.
            MessageBroker messageBroker = new MessageBroker(Long.valueOf(callerUserExt), ip, conversationId, tcpPort);
            Session.log(logTag, "Incoming Message Routing: " + messageBroker.toString());
            Session.addMessageRouting(Long.valueOf(callerUserExt), messageBroker.toString());
            responseStatus = ResponseStatus.OK;
        } else {
            Session.log(logTag, "Incoming Call Routing");
            routeCall(instruction, ip, conversationId, numberDialled, tcpPort, callerUserExt);
            // The raw caller extension is stored first and is replaced by its formatted form only
            // once ringing succeeds.
            CallSignaling.callState.setPhoneNumber(callerUserExt);
            responseStatus = Session.settings.startRinging();
            if (responseStatus != ResponseStatus.OK) {
                Session.log(logTag, "(13) Ringing Failed - Error Code: " + responseStatus);
            } else {
                Session.log(logTag, "(13) Ringing finished with " + responseStatus);
                String from = Session.formatNumber(CallSignaling.callState.getPhoneNumber());
                CallSignaling.callState.setPhoneNumber(from);
                // Instructions 11 and 12 mark the call as video; any other instruction reaching
                // here is a voice call.
                CallSignaling.callState.isVideoCall = (instruction == 11) || (instruction == 12);

                Context context = Session.getContext();
                Session.log(logTag, "(14) Showing ringing screen");
                Intent fullScreenIntent;
                fullScreenIntent = new Intent(context, RingingActivity.class);
                fullScreenIntent.putExtra("PhoneNumber", from);
                // Android requires NEW_TASK when an activity is started from a context that is not
                // an activity.
                fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fullScreenIntent);
            }
        }
        return responseStatus;
    }

    /**
     * Handle incoming Conference Message.
     */
    protected void handleConferenceJoin(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // parse and obtain conference join message data
        byte instruction = Byte.valueOf(data.get(PacketField.instruction.getCode()));
        // conversationId, dataCoefRealTime and numberDialled are parsed, but they are used only in
        // the log line below.
        long conversationId = Long.valueOf(data.get(PacketField.conversationId.getCode()));
        String dataCoefRealTime = data.get(PacketField.dataCoefRealTime.getCode());
        long numberDialled = Long.valueOf(data.get(PacketField.numberDialled.getCode()));
        String callerUserExt = data.get(PacketField.callerUserExt.getCode());

        // get ready for conference call by clearing call log
        CallDetails.clearCallLog();

        // The conference number becomes the pending number in CallDetails and, once formatted, the
        // number shown on the ringing screen; the caller extension is shown as the inviter.
        String conferenceNumber = data.get(PacketField.conferenceNumber.getCode());

        Session.log(logTag, "ClientJoinConference push notification received: instruction: " + instruction
                + ", callerUserExt:" + callerUserExt + ", conversationId:" + conversationId + ", dataCoefRealTime:" + dataCoefRealTime
                + ", conferenceNumber:" + conferenceNumber + ", numberDialled:" + numberDialled);

        Context context = Session.getContext();
        String from = Session.formatNumber(conferenceNumber);
        String inviterFrom = Session.formatNumber(callerUserExt);

        // update call state number with chosen number
        CallDetails.setPendingNumber(conferenceNumber);

        Intent conferenceRingintIntent = new Intent(context, ConferenceRingingActivity.class);
        conferenceRingintIntent.putExtra("ExtraConferenceNumber", from);
        conferenceRingintIntent.putExtra("ExtraInviterNumber", inviterFrom);
        conferenceRingintIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(conferenceRingintIntent);
        // Launch ConferenceRingingActivity.
    }

    /**
     * Handles a transfer push. Twelve data fields are parsed into a TransferInfo, routeTransfer
     * writes its connection data into the call state, and Session.settings.startRingingTransfer
     * rings. RingingActivity then opens with the transfer flag and call role whatever status
     * ringing returned, and that status is returned.
     */
    protected ResponseStatus handleTransfer(RemoteMessage remoteMessage) {
        ResponseStatus responseStatus;

        Map<String, String> data = remoteMessage.getData();
        byte instruction = Byte.valueOf(data.get(PacketField.instruction.getCode()));
        long transferInitiatorUserExt = Long.valueOf(data.get(PacketField.transferInitiatorUserExt.getCode()));
        String transferVoIPServer = data.get(PacketField.transferVoIPServer.getCode());
        // Both ports are parsed as short, so values above 32767 throw NumberFormatException.
        short transferVoIPServerTcpPort = Short.valueOf(data.get(PacketField.transferVoIPServerTcpPort.getCode()));
        short transferVoIPServerUdpPort = Short.valueOf(data.get(PacketField.transferVoIPServerUdpPort.getCode()));
        byte vsci = Byte.valueOf(data.get(PacketField.transferVoIPServerCallIndex.getCode()));
        long conversationId = Long.valueOf(data.get(PacketField.transferConversationId.getCode()));
        byte callerIdType = Byte.valueOf(data.get(PacketField.transferCallerIdType.getCode()));
        long destinationUserExt = Long.valueOf(data.get(PacketField.transferCallerId.getCode()));
        byte quality = Byte.valueOf(data.get(PacketField.transferQuality.getCode()));
        long numberDialled = Long.valueOf(data.get(PacketField.transferNumberDialled.getCode()));
        byte callRole = Byte.valueOf(data.get(PacketField.transferCallRole.getCode()));

        // TransferParameters.create builds the TransferInfo that both routing and ringing read.
        TransferInfo transferInfo = TransferParameters.create(instruction,
                transferInitiatorUserExt,
                transferVoIPServer,
                transferVoIPServerTcpPort,
                transferVoIPServerUdpPort,
                vsci,
                conversationId,
                callerIdType,
                destinationUserExt,
                quality,
                numberDialled,
                callRole);
        routeTransfer(transferInfo);

        // Store the pending call data
        CallSignaling.callState.setUserId(transferInfo.getUserId());

        responseStatus = Session.settings.startRingingTransfer(transferInfo);

        // Formats the call state's current phone number for display and writes it back.
        String from = Session.formatNumber(CallSignaling.callState.getPhoneNumber());
        CallSignaling.callState.setPhoneNumber(from);
        // Transfers opened here are voice calls.
        CallSignaling.callState.isVideoCall = false;

        Context context = Session.getContext();
        Session.log(logTag, "(14) Showing ringing (transfer) screen");
        Intent fullScreenIntent;

        fullScreenIntent = new Intent(context, RingingActivity.class);
        fullScreenIntent.putExtra("PhoneNumber", from);
        fullScreenIntent.putExtra("ExtraIsTransfer", true);
        fullScreenIntent.putExtra("ExtraCallRole", transferInfo.getCallRole());
        fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fullScreenIntent);

        return responseStatus;
    }
}
