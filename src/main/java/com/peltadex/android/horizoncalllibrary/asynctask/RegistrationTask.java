/*
 * Keeps the client registered with a signaling node over one shared TCP connection and handles
 * every instruction the node pushes down it: incoming calls, transfers, conference invites, admin
 * queries, data messages and their acknowledgements. runRegistrationLoop registers through
 * processRegistration, then checks the socket every 100 ms and hands each frame to
 * processSocketData until the socket breaks, a reconnect is requested or ten minutes pass. After
 * that it sleeps with a growing backoff and tries again. Data messages go through
 * processDataMessage into processPushMessage, which also takes push-notification payloads when
 * polling is false. Downloads that finish later are queued for run(), which turns them into
 * progress updates handled by updateProgress on the UI side.
 */
package com.peltadex.android.horizoncalllibrary.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.peltadex.android.horizoncalllibrary.CallManager;
import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.DatedEntry;
import com.peltadex.android.horizoncalllibrary.PacketField;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.account.DeliveryStatus;
import com.peltadex.android.horizoncalllibrary.account.MiniHeader;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.account.ServerRouting;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.DbMessageWithTtl;
import com.peltadex.android.horizoncalllibrary.fcm.NotificationPreview;
import com.peltadex.android.horizoncalllibrary.fcm.PushNotificationData;
import com.peltadex.android.horizoncalllibrary.layout.ConferenceRingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.GoogleInAppPurchasesActivity;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessageConversationsFragment;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.RingingActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.layout.ViewContactActivity;
import com.peltadex.android.horizoncalllibrary.message.MessageDecryptor;
import com.peltadex.android.horizoncalllibrary.message.EncryptionKeyField;
import com.peltadex.android.horizoncalllibrary.message.ExtendedTextMessage;
import com.peltadex.android.horizoncalllibrary.message.IncomingCallMessage;
import com.peltadex.android.horizoncalllibrary.message.DisplayMessage;
import com.peltadex.android.horizoncalllibrary.message.MessageProcessor;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.ScreenshotMessage;
import com.peltadex.android.horizoncalllibrary.message.TypingOrSeenMessage;
import com.peltadex.android.horizoncalllibrary.message2.ActionType;
import com.peltadex.android.horizoncalllibrary.message2.ClientJoinConference;
import com.peltadex.android.horizoncalllibrary.message2.GroupNames;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.PayloadDecoder;
import com.peltadex.android.horizoncalllibrary.message2.PushAckPacket;
import com.peltadex.android.horizoncalllibrary.message2.PushDataV2;
import com.peltadex.android.horizoncalllibrary.message2.TransferInfo;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.notification.CallNotifications;
import com.peltadex.android.horizoncalllibrary.support.CallDetails;
import com.peltadex.android.horizoncalllibrary.support.CallRecord;
import com.peltadex.android.horizoncalllibrary.support.CallStatus;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.support.UserValidation;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Serves two threads: doInBackground runs the registration loop, while run() is handed to a
 * separate single-thread executor by startPollingThread. The constructor must create futureQueue
 * and the parser before either starts. The connection, backoff values, node address and
 * registration mode are static, so every instance shares them.
 */
public class RegistrationTask extends SafeAsyncTask implements Runnable {

	static final String logTag4 = RegistrationTask.class.getName();
	/**
	 * Acquired only when push notifications are off and released once the registration loop ends.
	 * Being static, the reference is replaced each time acquireWakeLocks runs.
	 */
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager.WifiLock wifiLock;

	/**
	 * Both loops test this flag; stop() clears it, and each loop exits at its next check.
	 */
	protected volatile boolean running = false;
	/**
	 * Set from network state at construction and by setConnected. The outer loop registers only
	 * while this and autoRegister are both true.
	 */
	protected volatile boolean sessionActive = false;
	/**
	 * Starts as the inverse of the DoNotDisturb setting. It is cleared when a cancel frame arrives
	 * or when processRegistration finds the app unconfigured or in DoNotDisturb.
	 */
	protected volatile boolean autoRegister = false;
	/**
	 * Set when a registration attempt fails and cleared before each new attempt. The inner socket
	 * loop breaks when it finds this set.
	 */
	protected volatile boolean registrationFailed = false;
	/**
	 * Written only through setWorking, under flagLock.
	 */
	protected volatile boolean working = false;

	/**
	 * Serialises the handling of inline (type 8) messages in processPushMessage. Because of this,
	 * the socket path and the push path cannot both pass the duplicate check for the same message
	 * id.
	 */
	public static final Object downloadLock = new Object();
	protected static final Object stateLock = new Object();
	protected static final Object flagLock = new Object();
	private final MessageProcessor messageParser;

	protected long startTimeNanos = 0;

	/**
	 * Holds message ids of acknowledgements already handled by processPushAck. A repeated ack is
	 * answered Ok without being recorded in Session again. It is built with this task and a size
	 * of 100.
	 */
	private final RecentItemList<Long> recentMessageIds = new RecentItemList<Long>(this, 100);

	/**
	 * Takes a snapshot of settings at construction. For example, with DoNotDisturb true,
	 * autoRegister starts false, and the outer loop only updates status and sleeps until
	 * setAutoRegister(true) is called.
	 */
	public RegistrationTask() {
		running = true;
		sessionActive = Session.isNetworkConnected();
		autoRegister = !UserSettingsStore.getBoolean(SettingKey.DoNotDisturb);
		registrationFailed = false;
		startTimeNanos = System.nanoTime();
		futureQueue=new LinkedBlockingQueue<Future<com.peltadex.android.horizoncalllibrary.db.MessageRecord>>();
		messageParser = new MessageProcessor();
	}

	/**
	 * Picks the sender label passed to the 1008 and 10011 progress updates. If the stored text
	 * begins with "<B>Subject", the record's own number is used; otherwise the caller's display
	 * number is used.
	 */
	private String pickPreviewText(String displayNumber, com.peltadex.android.horizoncalllibrary.db.MessageRecord saveRecord) {
		if (saveRecord.getMessage().startsWith("<B>Subject")) {
			return saveRecord.getNumber();
		}

		return displayNumber;
	}

	/**
	 * Reduces a sender-supplied attachment name to its last path component. Both separators count:
	 * "a/b\\c.txt" cuts after the backslash at index 3, giving "c.txt". A name without separators
	 * has cut -1 and is kept whole. An empty result, "." or ".." returns the fallback.
	 */
	private static String attachmentBaseName(String name, String fallback) {
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(cut + 1);
		if (base.isEmpty() || base.equals(".") || base.equals("..")) {
			return fallback;
		}
		return base;
	}

	/**
	 * Sent with the next status request only. processRegistration resets it to None straight after
	 * the call, so each mode set here applies to exactly one registration.
	 */
	private static ActionType registrationMode = ActionType.None;

	public static void setRegistrationMode(ActionType registrationMode) {
		RegistrationTask.registrationMode = registrationMode;
	}

	/** The action codes of the user's taps (the Settings tab's rows), sent with the next registration. */
	private static final java.util.List<Byte> actions = new java.util.ArrayList<Byte>();

	/**
	 * The int is narrowed to a byte, so only its low 8 bits survive; for example, 200 is stored as
	 * -56.
	 */
	public static void addAction(int code) {
		synchronized (actions) {
			actions.add((byte) code);
		}
	}

	/** The codes recorded since the last registration, which now carries them. */
	public static byte[] takeActions() {
		// The copy and the clear happen under one lock. An addAction running at the same time
		// therefore lands wholly in this batch or the next one. With nothing recorded, the result
		// is an empty array.
		synchronized (actions) {
			byte[] codes = new byte[actions.size()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = actions.get(i);
			}
			actions.clear();
			return codes;
		}
	}

	/**
	 * Set from any thread by requestReconnect. The inner socket loop checks it once per pass,
	 * clears it and breaks, which forces a fresh registration.
	 */
	protected static boolean reconnectRequested = false;

	public static void requestReconnect() {
		reconnectRequested = true;
	}

	protected static TcpConnection connection;

	/**
	 * Takes over a connection only after the node agrees. The method writes KeepOpen, reads one
	 * status byte, and only on OK closes the previous static connection, installs the new one and
	 * resets backoff to 500 ms × 1. A null argument returns false without any I/O. On any other
	 * reply the passed connection stays open and remains the caller's. IOExceptions from the
	 * exchange propagate.
	 */
	public static boolean adoptConnection(TcpConnection connection) throws IOException {
		boolean success = false;
		if (connection != null) {
			connection.writeByte(ResponseStatus.KeepOpen.getCode());
			if (CallSignaling.resultFromCode(connection.readByteDefault()) == ResponseStatus.OK) {
				if (RegistrationTask.connection != null) {
					RegistrationTask.connection.close();
				}
				RegistrationTask.connection = connection;
				backOffPause = 500;
				backOffMultiplier = 1;
				success = true;
			}
		}

		return success;
	}

	/**
	 * Maps a header id to the single-thread executor running its GetMessageTask. When the same
	 * header is offered again, the type 10 branch uses this map to tell whether that download is
	 * still running.
	 */
	private static final Map<Long, ExecutorService> executorsByHeaderId = new ConcurrentHashMap<Long, ExecutorService>();

	/**
	 * Both locks are non-reference-counted. Repeated acquires therefore leave one hold, and the
	 * single release after the loop frees it. The partial wake lock keeps the CPU running for the
	 * 100 ms socket polling; the high-performance Wi-Fi lock keeps the radio awake.
	 */
	private void acquireWakeLocks() {
		// Prevent device from going to sleep unless push notifications are used
		if (!UserSettingsStore.getBoolean(SettingKey.UsingPushNotifications)) {
			PowerManager powerManager = (PowerManager)Session.getContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RegistrationThreadWakeLock");
			wakeLock.setReferenceCounted(false);
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}

			// Also stop the wifi radio from sleeping
			WifiManager wifiManager = (WifiManager)Session.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "RegistrationThreadWifiLock");
			wifiLock.setReferenceCounted(false);
			if (!wifiLock.isHeld()) {
				wifiLock.acquire();
			}
		}
	}

	/**
	 * Runs this task's run() on its own thread. That thread drains futureQueue until running
	 * becomes false.
	 */
	private void startPollingThread() {
		Executor thread= Executors.newSingleThreadExecutor();
		thread.execute(this);
	}

	/**
	 * Returns a ResponseStatus code widened to int. A userExt that is not numeric is logged and
	 * replaced by 0 rather than failing. Any exception while building or reading the routing
	 * yields the Error code. callState's user id is set before the busy check, so it changes even
	 * when Busy is returned.
	 */
	protected int routeServerCall(byte instruction, String fqdn, long conversationId, long port, short terminalId, String userExt) {

		byte result;
		try {
			long userExtLong = 0;
			try{
				userExtLong = Long.parseLong(userExt);
			}catch(NumberFormatException e){
				Session.logError(logTag4, "NumberFormatException: ", e);
			}
			ServerRouting routing = new ServerRouting(instruction, fqdn, conversationId, port, terminalId, userExtLong);

			routing.getGenericDataSize();

			routing.getRoutingType();

			CallSignaling.callState.setUserId(routing.getUserId());

			TelephonyManager telephonyService = (TelephonyManager) Session.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Instruction 15 skips the busy test. Any other instruction gets Busy while a sync
			// runs, while the session is initialised, or while the phone is not idle; for example,
			// instruction 11 during a ringing GSM call returns Busy without touching callState.
			if (instruction != 15
					&& (Session.isSyncing() || Session.isInitialized() || telephonyService.getCallState() != TelephonyManager.CALL_STATE_IDLE)) {
				result = ResponseStatus.Busy.getCode();
			} else {
				// Only on the accepted path are the session levels reset and the node's address,
				// port, conversation and terminal copied into callState for the call that follows.
				Session.volumeLevel = 0;
				Session.brightnessLevel = 0;
				Session.zoomLevel = 0;

				InetAddress ipAddress = routing.getIpAddress();

				CallSignaling.callState.setUdpIp(ipAddress.getHostAddress());
				CallSignaling.callState.setTcpPort(routing.getTcpPort());
				CallSignaling.callState.conversationId = routing.getConversationId();
				CallSignaling.callState.setTerminalId(routing.getTerminalId());
				CallSignaling.callState.numberDialled = routing.getNumberDialled();
				CallSignaling.callState.terminalCode = routing.getTerminalId();
				result = ResponseStatus.OK.getCode();
			}
		} catch (Exception e) {
			Session.logError(logTag4, "ServerRouting", e);
			result = ResponseStatus.Error.getCode();
		}

		return result;
	}

	/**
	 * Both bounds are inclusive: randomBetween(5000, 600000) calls nextInt(595001) and adds 5000.
	 * If to is less than from, the bound is not positive and nextInt throws
	 * IllegalArgumentException.
	 */
	public int randomBetween(int from, int to) {
		Random myRandom = new Random();
		return myRandom.nextInt(to - from + 1) + from;
	}

	/**
	 * Handles one pushed data message from either source. With polling true, the body is read from
	 * the static connection and delivery bytes are written back. With polling false, the body
	 * comes Base64-decoded from messageData and all socket steps are skipped. It returns the
	 * stored record, a DbMessage wrapping a download Future, a DbMessage sentinel, or null when
	 * there is nothing to announce.
	 */
	public com.peltadex.android.horizoncalllibrary.db.MessageRecord processPushMessage(PushDataV2 messageData, boolean polling, PushNotificationData notificationPreview) throws IOException {
		try {

			int sizeToRead = messageData.getFileSize();

			boolean cachedHeaderIdFound = false;
			boolean encryptedPayload = false;
			long headerId = messageData.getHeaderId();
			long messageId = messageData.getMessageId();

			// Type 8 carries its body inline. Everything up to the return is done inside
			// downloadLock, so that the duplicate check and updateGreatestHeaderId act as one step
			// across threads.
			if (sizeToRead > 0 && messageData.getMiniHeaderType() == 8) {
				synchronized (downloadLock) {

					Session.logInfo(logTag4, "Entering downloadlock: " + messageData.toString());

					Session.getGreatestHeaderId();
					// if the messageId has already been processed, just ACK
					if (!Session.messageIdExists(messageData.getMessageId())) {
						Session.updateGreatestHeaderId(messageData.getHeaderId());

						if (polling) {
							connection.writeByte(DeliveryStatus.Ok.getCode());
						} else {
							Session.logInfo(logTag4, "Push notification.  Skipping OK protocol step: " + messageData.toString());
						}
					} else {

						if (polling) {
							connection.writeByte(DeliveryStatus.Ack.getCode());
						} else {
							Session.logInfo(logTag4, "Push notification.  Skipping NO protocol step: " + messageData.toString());
						}

						// return if this message came in via polling
						// socket. Otherwise, keep processing it
						if (polling) {
							return null;
						} else {
							cachedHeaderIdFound = true;
						}
					}

					// Sized for the socket read. On the push path it is replaced by the decoded
					// payload, whose length need not equal sizeToRead.
					byte[] messageBytes = new byte[sizeToRead];

					// if push notification, the data is Base64
					// encoded, otherwise it is in the tcp bytes
					if(!polling) {
						messageBytes = messageData.getDecodedData();
						Session.logInfo(logTag4, "Setting message bytes from base64 Push notification payload: " + messageData.getEncodedData());
					}

					byte tmpMessageType = MessageType.Unknown.getCode();
					if (polling) {

						// read the tcp data message body
						int read = 0;

						// receive can return fewer bytes than asked. Each call therefore asks for
						// the remainder at the current offset; for example, with 300 expected and
						// 200 received, the next call asks for 100 at offset 200.
						while (read < sizeToRead) {
							read += connection.receive(messageBytes, read, sizeToRead - read, TcpConnection.readTimeout);
						}
					} else {
						Session.logInfo(logTag4, "Push notification.  Skipping message download from socket: " + messageData.toString());
					}

					Session.logInfo(logTag4, "messageBytes about to deobfuscate.  Size: " + messageBytes.length);

					PayloadDecoder payloadV2Obj = new PayloadDecoder();
					// The caller id, envelope segments, carbon-copy flag and ack type are all
					// derived from these decoded bytes, never from the raw ones.
					byte[] decodedMessageBytes = payloadV2Obj.decode(messageBytes);

					Session.logInfo(logTag4, "messageBytes deobfuscated.  Size: " + decodedMessageBytes.length);

					Calendar receivedDate = messageData.getScheduledTime();
					Session.logInfo(logTag4, "Received date: " + receivedDate.toString());
					String sDatetime = CallUtils.formatUtcTimestamp(receivedDate);

					long callerId=messageParser.resolveConversationId(messageData,decodedMessageBytes);
					Session.logInfo(logTag4, "CallerId: " + callerId);
					String callerIdStr = Long.toString(callerId);

					MessageEnvelope envelope = new MessageEnvelope(callerIdStr, decodedMessageBytes, false);

					boolean messageWasEncrypted = false;

					// A key segment carries no readable content. For a message not seen before,
					// the key id is stored as the caller's display name and a key request is
					// started. encryptedPayload stays false because nothing was decrypted.
					if (envelope.hasSegment(MessageType.EncryptionKey.getCode())) {
						messageWasEncrypted = true;

						// Do not process if the message was already received.
						if (!cachedHeaderIdFound) {
							Packet keyPacket = envelope.findSegment(MessageType.EncryptionKey.getCode());
							EncryptionKeyField keyConfig = new EncryptionKeyField(keyPacket.getData());
							String keyId = String.valueOf(keyConfig.getKeyId());

							Session.putDisplayName(callerIdStr, keyId);

							long account = UserSettingsStore.getLong(SettingKey.UserExt);
							Session.logInfo(logTag4, "EncryptionKey Segment: Id: " + keyId + ", messageId: " + messageId + ", headerId: " + headerId);

							CipherUtils cipherUtils = new CipherUtils(String.valueOf(account), callerIdStr, keyId);
							cipherUtils.requestKey(false);
							messageWasEncrypted = true;
							encryptedPayload = false;
						}
					} else if (envelope.hasSegment(MessageType.Encrypted.getCode())) {

						messageWasEncrypted = true;
						encryptedPayload = true;

						// Do not process if the message was already received.
						if (!cachedHeaderIdFound) {
							ArrayList<DatedEntry> existingEntries = Session.getMessagesForNumber(callerIdStr);
							if (existingEntries == null || existingEntries.size() == 0) {
								publishProgress(new String[] { "10013", callerIdStr });
							}

							Packet payloadPacket = envelope.findSegment(MessageType.Encrypted.getCode());
							MessageDecryptor encryptedField = new MessageDecryptor(callerIdStr, payloadPacket.getData());
							byte[] unencryptedBytes = encryptedField.decrypt();
							if (unencryptedBytes != null) {
								envelope = new MessageEnvelope(callerIdStr, unencryptedBytes, true);
								messageWasEncrypted = true;
								encryptedPayload = true;
							} else {
								// The message cannot be decrypted, so ask the
								// sender for new keys.
								Session.sendGroupDetails(callerIdStr);
								publishProgress(new String[] { "10013", callerIdStr });
								messageWasEncrypted = true;
								encryptedPayload = true;
							}
						}
					}

					// A carbon copy is stored under carbonCopyId instead of the caller id, which
					// only the default branch below makes use of.
					boolean isCarbonCopy = messageParser.isCarbonCopy(decodedMessageBytes,callerId,messageData.getRecipientUserExt(),envelope);
					long carbonCopyId=0;
					if (isCarbonCopy) {
						carbonCopyId = messageParser.getCarbonCopyId(decodedMessageBytes,callerId,messageData.getRecipientUserExt(),envelope);
					}

					// The ack byte is written before any storage or UI work, so the node receives
					// its answer even when a later branch returns early or throws.
					byte ackType = messageParser.getAckType(decodedMessageBytes,callerId,messageData.getRecipientUserExt(),envelope, isCarbonCopy);

					// ACK to polling socket connection
					if (polling) {
						connection.writeByte(ackType);
					} else {
						Session.logInfo(logTag4, "Push notification.  Skipping ack to polling socket: " + messageData.toString());
					}

					if (envelope == null) {
						return null;
					}

					DisplayMessage messageObj = envelope.createMessage(callerIdStr);

					Session.logInfo(logTag4, "Deserialized datamessage object: " + envelope);

					if (messageObj == null) {
						return null;
					}

					// A plain message (not decrypted, not typing or seen) in a chat marked private
					// clears the "00"-prefixed conversation. For caller 4711, the messages and
					// cached name of "004711" are removed, its private flag is updated and the
					// open message list is refreshed.
					boolean isChatPrivate=Session.isChatPrivate(callerIdStr);
					if (!cachedHeaderIdFound && isChatPrivate && !encryptedPayload && messageObj.getType() != MessageType.TypingOrSeen.getCode()) {
						String conversationHash = "00"+callerIdStr;
						Session.deleteGroupMessages(conversationHash);
						Session.removeCachedName(conversationHash);
						Session.updateChatPrivate(conversationHash, false, true);
						MessagesActivity.refreshMessages();
					}

					String messageText = messageObj.getDisplayText();
					if (messageText == null || messageText.isEmpty()) {
						messageText = messageObj.toString();
					}

					tmpMessageType = messageObj.getType();
					com.peltadex.android.horizoncalllibrary.db.MessageRecord saveRecord;
					long newId = -1;
					String chatFromLabel = messageObj.getPreview();
					String senderName = messageObj.getSender();

					// This handles a push for a message already taken from the socket. The method
					// only adjusts the notification preview (group id and silent for groups,
					// truncated text when previews are allowed for unencrypted text) and stores
					// nothing.
					if (cachedHeaderIdFound && !polling && notificationPreview != null) {
						Session.logInfo(logTag4, "GCM Push and message is already received on polling socket. notificationPreview BEFORE: "
								+ notificationPreview);
						if (messageParser.isGroupActive(envelope)) {
							notificationPreview.setNumber(messageParser.getGroupId(envelope));
							notificationPreview.setSilent(true);
						}
						if (tmpMessageType == MessageType.Text.getCode() && UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview)
								&& !messageWasEncrypted) {
							// Previews longer than 256 characters are cut to 252 plus " ...", so a
							// 300-character text becomes exactly 256 characters; a text of 256 or
							// fewer is kept as is.
							notificationPreview.setMessage(messageText != null && messageText.length() > 256
									? messageText.substring(0, 252) + " ..." : messageText);
						}

						Session.logInfo(logTag4, "GCM Push and message is already received on polling socket. notificationPreview AFTER: "
								+ notificationPreview);

						return null;
					}
					int messageStatus = messageObj.getStatus();

					// Metadata is marked pending for every recall, even one that an earlier branch
					// below claims before the recall branch is reached.
					if(messageParser.hasRecallMessage(envelope)){
						Session.markMetaDataPending(callerId);
					}

					// The branches are tested in order and the first match wins. For example, in
					// local messaging mode an envelope holding an incoming call is treated as a
					// call, whatever other segments it has.
					if (UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging) && messageParser.hasIncomingCall(envelope)) {
						tmpMessageType = MessageType.IncomingCall.getCode();
						IncomingCallMessage incomingMessage = (IncomingCallMessage) messageObj;
						String fqdn = incomingMessage.getPreview();
						// The call is handed to IncomingMessageRunnable on a new thread, with the
						// preview text as fqdn. Nothing is stored, so the method ends with a null
						// record and a new id of -1.
						Executor calleventThread = Executors.newSingleThreadExecutor();
						calleventThread.execute(new IncomingMessageRunnable(this,fqdn));
						newId = -1;
						saveRecord = null;
					} else if (messageParser.hasEmailFrom(envelope)) {

						// The email's prefix is stored as the sender and its suffix as the
						// subject. The sender's conversation then gets its label and date updated.
						tmpMessageType = MessageType.EmailFrom.getCode();
						ExtendedTextMessage email = (ExtendedTextMessage) messageObj;
						String from = email.getPrefix();
						String subject = email.getSuffix();

						DbMessage emailRecord = new DbMessage(from, 0, messageText, tmpMessageType, sDatetime, 0, true, chatFromLabel, subject, messageData.getMessageId(), messageData.getHeaderId(), false, null, messageStatus);

						newId = Session.saveMessageToContact(emailRecord, encryptedPayload);

						saveRecord = emailRecord;

						long conversationItemStatus = Session.getConversationItemId(email.getSender());

						if (senderName != null) {
							Session.updateChatFromLabel(conversationItemStatus, senderName);
						}

						Session.updateChatDate(conversationItemStatus, sDatetime);

					} else if (messageParser.hasRecallMessage(envelope)) {

						messageParser.handleRecallMessage(messageObj,messageData);
						// The recall is applied by the processor. The returned sentinel is not
						// null, so processDataMessage handles it in its non-Future branch.
						return DbMessage.NULL_MESSAGE_2;
					} else if (messageParser.hasTypingOrSeen(envelope)) { // typing/seen message

						// Typing and seen notices are never stored; the method returns null after
						// updating the UI and the conversation's seen time.
						TypingOrSeenMessage typingOrSeenMessage = (TypingOrSeenMessage) messageObj;
						Session.logInfo(logTag4, "TypingOrSeen: Received. TypingAndSeen: " + !typingOrSeenMessage.getTypingOrSeen().getSeen());

						Date messageLatestUsedTime = new Date();
						Date currentEntryTimestamp = new Date();

						MessagesActivity.formatDateRange(sDatetime, sDatetime, messageLatestUsedTime);
						if (messageData.getHeaderId() != 0) {
							MessagesActivity.formatTimestamp(messageData.getHeaderId(), currentEntryTimestamp);
						}

						// After the negation, waitLongEnough is true unless messageLatestUsedTime
						// is at least 5000 ms later than currentEntryTimestamp. A 2000 ms gap
						// gives true and a 10000 ms gap gives false.
						boolean waitLongEnough = (messageLatestUsedTime.getTime() - currentEntryTimestamp.getTime() >= 5000 && messageLatestUsedTime.getTime() >= currentEntryTimestamp.getTime());

						waitLongEnough = !waitLongEnough;

						boolean isTyping = !typingOrSeenMessage.getTypingOrSeen().getSeen();
						String from = "";

						if (messageParser.isGroupActive(envelope)) {
							from = messageParser.getGroupId(envelope);
						} else {
							from = messageObj.getSender();
						}

						String phoneNumber = "";
						// The open conversation's user name is parsed as a long to normalise it,
						// so "0042" compares as "42". Text that does not parse leaves the string
						// empty, and then neither handler message below is sent.
						if (StringUtils.isEmpty(MessagesActivity.getCurrentNumber())) {
							phoneNumber = "";
						} else {
							phoneNumber = Session.userName(MessagesActivity.getCurrentNumber());
						}

						String phoneNumberUserExtStr = "";
						try {
							long phoneNumberUserExt = Long.parseLong(phoneNumber);
							phoneNumberUserExtStr = String.valueOf(phoneNumberUserExt);
						} catch (Exception e) {
						}

						Message msg;
						// Typing is shown only within the 5000 ms window, and uiHandler is
						// signalled only when the sender is the open conversation. A seen notice
						// always goes to sendTypingOrSeen, and updateHandler is signalled only for
						// the open conversation.
						if (isTyping && waitLongEnough) {
							MessagesActivity.sendTypingOrSeen(from, messageLatestUsedTime, Boolean.valueOf(true));

							if (phoneNumberUserExtStr.equals(from)) {
								msg = Message.obtain();
								MessagesActivity.uiHandler.sendMessage(msg);
							}
						}

						long conversationItemStatus = Session.getConversationItemId(from);
						Session.updateChatLatestSeen(conversationItemStatus, CallUtils.formatUtcTimestamp(messageData.getScheduledTime()));

						if (!isTyping) {
							MessagesActivity.sendTypingOrSeen(from, messageLatestUsedTime, Boolean.valueOf(false));
							if (phoneNumberUserExtStr.equals(from)) {
								msg = Message.obtain();
								MessagesActivity.updateHandler.sendMessage(msg);
							}
						}

						// The message id is recorded in Session's recent ids, since this notice
						// never reaches the database.
						Session.addRecentId(Long.valueOf(messageData.getMessageId()));

						return null;
					} else if (messageParser.hasScreenshot(envelope)) {
						// A screenshot notice is stored as text built from the sender's contact
						// name, under the group id for group messages or under the sender
						// otherwise. Both the sender's conversation and that target conversation
						// get their dates updated.
						tmpMessageType = MessageType.Screenshot.getCode();

						ScreenshotMessage screenShotMessage = (ScreenshotMessage) messageObj;
						screenShotMessage.getScreenInfo().getFlag();

						String localFrom = "";
						if (messageParser.isGroupActive(envelope)) {
							localFrom = messageParser.getGroupId(envelope);
						} else {
							localFrom = messageObj.getSender();
						}

						String phoneNumber = "";
						if (StringUtils.isEmpty(MessagesActivity.getCurrentNumber())) {
							phoneNumber = "";
						} else {
							phoneNumber = Session.userName(MessagesActivity.getCurrentNumber());
						}

						try {
							String.valueOf(Long.parseLong(phoneNumber));
						} catch (Exception e) {
						}

						String description = Session.getContactName(messageObj.getSender(), true) + " " + Strings.screenshotText;

						DbMessage screenshotRecord = new DbMessage(localFrom, 0, description, tmpMessageType, sDatetime, 0, true, chatFromLabel, screenShotMessage.getPreview(), messageData.getMessageId(),
								messageData.getHeaderId(), isCarbonCopy, null, messageStatus);

						newId = Session.saveMessageToContact(screenshotRecord, encryptedPayload);

						long st = Session.getConversationItemId(screenShotMessage.getSender());

						if (senderName != null) {
							Session.updateChatFromLabel(st, senderName);
						}

						Session.updateChatDate(st, sDatetime);

						Session.updateChatDate(Session.getConversationItemId(localFrom), CallUtils.formatUtcTimestamp(messageData.getScheduledTime()));

						saveRecord = screenshotRecord;

					} else if (messageParser.hasNewJoiner(envelope)) {
						// New-joiner, progress-media and metadata segments are delegated entirely
						// to MessageProcessor and return early. Only progress media passes back a
						// record to announce.
						messageParser.handleNewJoiner(messageObj, messageData);
						return null;
					} else if (messageParser.hasProgressMedia(envelope)) {
						return messageParser.handleProgressMedia(messageObj, callerIdStr, messageData);
					} else if (messageParser.hasMetaData(envelope)) {
						messageParser.handleMetaData(messageObj, messageData);
						return null;
					} else if (messageParser.isGroupActive(envelope)) {

						// A group-details update for an existing group rebuilds the sender name by
						// joining the unescaped current name (from the stored permissions) with
						// the unescaped new one. The message and its text are then recreated from
						// the modified envelope.
						if (!messageParser.isCreateGroup(envelope) && tmpMessageType == MessageType.GroupDetails.getCode()) {
							String groupName = messageParser.getGroupName(envelope);
							String permissionsStr = Session.getGroupPermissions(groupName);
							String announceName = GroupNames.unescape(permissionsStr);

							String newGroupName = messageParser.getGroupExtra(envelope);
							String announceGroupName = GroupNames.unescape(newGroupName);
							envelope.setSenderName(GroupNames.join(announceName, announceGroupName));
							messageObj = envelope.createMessage(callerIdStr);
							messageText = messageObj.toString();
						}

						if (tmpMessageType == MessageType.Text.getCode() && UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview) && !messageWasEncrypted) {
							notificationPreview.setMessage(messageText != null && messageText.length() > 256
									? messageText.substring(0, 252) + " ..." : messageText);
						}
						notificationPreview.setNumber(messageParser.getGroupId(envelope));
						notificationPreview.setSilent(true);

						// Group messages are stored under the group id, with the caller id kept as
						// a separate field. For group-details messages the group extra is also
						// saved, so later updates can read the stored name.
						saveRecord = new DbMessageWithTtl(messageParser.getGroupId(envelope), 0, messageText, tmpMessageType, sDatetime, sDatetime, 0, true, chatFromLabel,
								String.valueOf(callerId), messageData.getMessageId(), messageData.getHeaderId(), isCarbonCopy, null, messageStatus);

						String groupTagline = messageParser.getGroupName(envelope);

						Session.saveMessage(saveRecord, messageParser.getGroupName(envelope),
								tmpMessageType == MessageType.GroupDetails.getCode() ? messageParser.getGroupExtra(envelope) : "", encryptedPayload);

						// The confirming direct message is sent only for a message that creates
						// the group, after the group has been saved.
						if (messageParser.isCreateGroup(envelope)) {
							// send confirmation dm
							messageParser.sendJoinedGroupDm(envelope);
						}

						if (saveRecord.getType() == 21) {
							MessagesActivity.sendNewDataMessage(saveRecord, groupTagline, receivedDate);
						} else {
							MessagesActivity.sendToWebClient(saveRecord, groupTagline, receivedDate);
						}
						// Group saves report no row id, so handleCallMessage receives -1 for them.
						newId = -1;
					} else {
						if (DbMessageWithTtl.isHiddenNumber(callerIdStr)) {

							if (tmpMessageType == MessageType.Text.getCode() && UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview) && !messageWasEncrypted) {
								notificationPreview.setMessage(messageText != null && messageText.length() > 256
										? messageText.substring(0, 252) + " ..." : messageText);
							}
							DbMessageWithTtl hiddenRecord = new DbMessageWithTtl(callerIdStr, callerId, messageText, tmpMessageType, sDatetime, 0, true, chatFromLabel, messageData.getMessageId(),
									messageData.getHeaderId(), isCarbonCopy, null, messageStatus);

							// A hidden number is stored through the group path with the envelope's
							// from value, and its record is also forwarded to the web client.
							newId = Session.saveMessageToGroup(hiddenRecord, messageParser.getFrom(envelope), encryptedPayload);
							MessagesActivity.sendToWebClient(hiddenRecord, Session.getContactName(callerIdStr, true), receivedDate);
							saveRecord = hiddenRecord;
						} else {
							if (notificationPreview != null && tmpMessageType == MessageType.Text.getCode() && UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview)
									&& !messageWasEncrypted) {
								notificationPreview.setMessage(messageText != null && messageText.length() > 256
										? messageText.substring(0, 252) + " ..." : messageText);
							} else {
								Session.logInfo(logTag4, "messageType: " + (int) tmpMessageType + ", Preferences.getBoolean(Preference.ShowMessagePreview):"
										+ UserSettingsStore.getBoolean(SettingKey.ShowMessagePreview) + ", messageWasEncrypted:" + messageWasEncrypted);
							}

							Session.logInfo(logTag4, "Writing message to DB: ");

							// An ordinary message is saved under the carbon-copy id when it is a
							// copy, else under the caller. The returned row id is passed to
							// handleCallMessage below.
							DbMessage contactRecord = new DbMessage(isCarbonCopy ? String.valueOf(carbonCopyId) : callerIdStr, 0, messageText, tmpMessageType, sDatetime, 0, true, chatFromLabel, "",
									messageData.getMessageId(), messageData.getHeaderId(), isCarbonCopy, null, messageStatus);

							newId = Session.saveMessageToContact(contactRecord, encryptedPayload);

							Session.logInfo(logTag4, "Message written to DB: " + contactRecord);

							// A binary segment is forwarded as an attachment. Its name comes from
							// the FileName segment reduced to a base name, or "file.bin" when that
							// segment is absent or reduces to nothing.
							if (envelope.hasSegment(MessageType.Binary.getCode())) {
								Packet binPayload = envelope.findSegment(MessageType.Binary.getCode());
								byte[] binData = binPayload.getData();

								String filename = "file.bin";
								if (envelope.hasSegment(MessageType.FileName.getCode())) {
									Packet namePayload = envelope.findSegment(MessageType.FileName.getCode());
									filename = attachmentBaseName(new String(namePayload.getData()), filename);
								}

								MessagesActivity.sendDataMessageToWebClient(contactRecord, "message", "prettyName", receivedDate, filename, binData);
							}

							MessagesActivity.sendMessageToWebClient(contactRecord, Session.getContactName(messageObj.getSender(), true), receivedDate);
							saveRecord = contactRecord;
						}
					}

					// Every branch that did not return ends here. The call handler receives the
					// row id, a 1003 update refreshes the message lists, and the conversation (the
					// group's when a group is active, else the caller's) gets its label and date.
					messageParser.handleCallMessage(messageObj,newId);

					publishProgress(new String[] { "1003" });

					long conversationItemStatus;

					if (messageParser.isGroupActive(envelope)) {
						conversationItemStatus = Session.getConversationItemId(messageParser.getGroupId(envelope));
					} else {
						conversationItemStatus = Session.getConversationItemId(callerIdStr);
					}

					if (senderName != null) {
						Session.updateChatFromLabel(conversationItemStatus, senderName);
					}

					Session.updateChatDate(conversationItemStatus, sDatetime);

					return saveRecord;
				}
			} else if(messageData.getMiniHeaderType() == 10) {
				long greatestHeaderId = Session.getGreatestHeaderId();
				boolean messageIdFound = Session.messageIdExists(messageData.getMessageId());
				headerId = messageData.getHeaderId();

				Session.logInfo(logTag4, "PushDataHeader for headerId: " + headerId);

				ExecutorService existingExecutor = executorsByHeaderId.get(headerId);
				boolean wasFinished = false;

				if (existingExecutor != null) {
					try {
						wasFinished = existingExecutor.awaitTermination(1, TimeUnit.SECONDS);
					}catch (InterruptedException ex) {
						wasFinished = true;
						// Restore interrupted state...
						Thread.currentThread().interrupt();
					}

					if (wasFinished) {
						executorsByHeaderId.remove(headerId);
					}
					greatestHeaderId = Session.getGreatestHeaderId();
					messageIdFound = Session.messageIdExists(messageData.getMessageId());
				}


				byte protocolReply = DeliveryStatus.Ok.getCode();
				// The reply is No when no earlier download is still running and the id is already
				// stored. Otherwise it is RetryLater. If a download is still running, the method
				// stops after RetryLater; otherwise it goes on to fetch the new id.
				if (!(existingExecutor != null && !wasFinished) && messageIdFound) {

					Session.logInfo(logTag4,  "REPLYING NO TO MESSAGE: existingExecutor != null ? "
						+ (existingExecutor != null) + ", wasFinished: " + wasFinished + ", headerId (" + headerId + ")> greatestHeaderId ("
						+ greatestHeaderId + "): " + ((headerId > greatestHeaderId)) + ", !messageIdExists"
						+ (!(messageIdFound)));

					protocolReply = DeliveryStatus.No.getCode();
					connection.writeByte(DeliveryStatus.No.getCode());
				} else {
					connection.writeByte(DeliveryStatus.RetryLater.getCode());
					if (existingExecutor != null && !wasFinished) {
						return null;
					}
				}

				String senderAddress = HostResolver.getNodeAddress(messageData.getSenderNodeId());
				// The body is fetched over a separate connection to the sender's node, on the
				// configured base port, not over the polling socket.
				TcpConnection tcpConnection = new TcpConnection(senderAddress, UserSettingsStore.getInt(SettingKey.BasePort));

				ExecutorService executor = Executors.newSingleThreadExecutor();

				if (tcpConnection.isConnected() && protocolReply != DeliveryStatus.No.getCode()) {

					Future future = executor.submit(new GetMessageTask(tcpConnection, messageData, protocolReply));
					// shutdown lets the executor end once its single task is done. That is what
					// lets awaitTermination above return true for a completed download. The Future
					// is wrapped in a DbMessage for processDataMessage to resolve or queue.
					executor.shutdown();
					executorsByHeaderId.put(headerId, executor);
					DbMessage fetchedMessage=new DbMessage(future);
					return fetchedMessage;
				} else {
					executor.shutdown();
					return null;
				}
			} else {
				// Messages may be delivered more than once, so a message
				// without data is not requested again.
				if(sizeToRead==0 && messageData.getMiniHeaderType() == 8){
					if(polling){
						connection.writeByte(DeliveryStatus.No.getCode());
					}else{
						Session.logInfo(logTag4,  "Push notification.  Skipping No protocol step on zero-length message" + messageData );
					}
				}
			}

		} catch (IOException ex) {
			// IOExceptions are logged and rethrown to processSocketData, which then drops the
			// connection. The finally block still logs usage for socket-sourced messages,
			// including those that returned early.
			Session.logError(logTag4, "Exception Auto-Downloading Voicemail", ex);
			throw ex;
		} finally {
			if(polling) {
				CallSignaling.logCallUsage("PushDataMessage", RegistrationTask.connection);
			}
		}

		return null;
	}

	/**
	 * Starts ringing from a JSON data message. All fields are strings inside "data", keyed by
	 * PacketField codes; fqdn is used when present, else ip. Missing keys and number-format errors
	 * are not caught here; they are rethrown unchecked through sneakyThrow.
	 */
	protected ResponseStatus handleJsonRingCommand(String instructionReceived) {
		ResponseStatus status;

		try {

			JSONObject jObj = new JSONObject(instructionReceived);

			JSONObject dataObj = jObj.getJSONObject("data");

			byte instruction = Byte.valueOf(dataObj.getString(PacketField.instruction.getCode()));

			String hostAddress = dataObj.has("" + PacketField.fqdn.getCode()) ? dataObj
					.getString(PacketField.fqdn.getCode()) : dataObj.getString(PacketField.ip
					.getCode());

			long conversationId = Long.valueOf(dataObj.getString(PacketField.conversationId.getCode()));
			long phoneNumber = Long.valueOf(dataObj.getString(PacketField.numberDialled.getCode()));
			short port = Short.valueOf(dataObj.getString(PacketField.tcpPort.getCode()));
			String userExt = dataObj.getString(PacketField.callerUserExt.getCode());

			Session.logInfo(logTag4, "Incoming Call (Data Message) Routing");
			routeServerCall(instruction, hostAddress, conversationId, phoneNumber,
					port, userExt);
			CallSignaling.callState.setPhoneNumber(userExt);

			// A failed ringing start is only logged and returned. On OK the number is formatted
			// into callState, instructions 11 and 12 mark a local call, and RingingActivity is
			// started with NEW_TASK, which Android requires when the context is not an Activity.
			status = Session.settings.startRinging();

			if (status != ResponseStatus.OK) {
				Session.logInfo(logTag4, "(13) Ringing Failed (Data Message) - Error Code: " + status);
			} else {

				Session.logInfo(logTag4, "(13) Ringing (Data Message) finished with " + status);

				String formattedPhoneNumber = Session.formatNumber(CallSignaling.callState.getPhoneNumber());
				CallSignaling.callState.setPhoneNumber(formattedPhoneNumber);
				CallSignaling.callState.isLocalCall = instruction == 11
						|| instruction == 12;

				Context context = Session.getContext();

				Session.logInfo(logTag4, "(14) (Data Message) Showing ringing screen");

				Intent callScreen = new Intent(context, RingingActivity.class);
				callScreen.putExtra("PhoneNumber", formattedPhoneNumber);
				callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				context.startActivity(callScreen);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
		return status;
	}

	/**
	 * Unbounded queue of download Futures not yet done. processDataMessage adds to it and run()
	 * takes from it.
	 */
	private final BlockingQueue<Future<com.peltadex.android.horizoncalllibrary.db.MessageRecord>> futureQueue;

	// Loads the node address and base port that message downloads use before the loop has run.
	public void initialize() {
		basePort = UserSettingsStore.getInt(SettingKey.BasePort);
		nodeId = HostResolver.getNodeAddress(UserSettingsStore.getLong(SettingKey.NodeID));
	}

	/**
	 * Starts the future-draining thread before the first registration, so queued downloads are
	 * announced while the loop runs. registrationFailureStartTime marks the start of the current
	 * streak of failures and is reset on every success.
	 */
	public Integer runRegistrationLoop(Void... params) {
		Thread.currentThread().setName("RegistrationThread");

		startPollingThread();

		acquireWakeLocks();

		backOffPause = 500;
		backOffMultiplier = 1;
		long registrationFailureStartTime = System.currentTimeMillis();
		while (running) {
			try {
				try {
					if (sessionActive && autoRegister) {
						// Any previous connection is closed before registering. The inner loop
						// runs only when the static connection is non-null afterwards;
						// adoptConnection is the shown way it gets set.
						if (connection != null) {
							connection.close();
							connection = null;
						}
						// force the registration to timeout after 10 minutes so that threads die.
						long expireRegistrationTime = System.currentTimeMillis() + 10 * 60 * 1000;

						// The node address and port are reloaded from settings on every attempt,
						// so changes to them apply at the next reconnect.
						basePort = UserSettingsStore.getInt(SettingKey.BasePort);
						nodeId = HostResolver.getNodeAddress(UserSettingsStore.getLong(SettingKey.NodeID));
						registrationFailed = false;
						// A refresh is requested until RegisterRefreshCompleted has been stored,
						// which processRegistration does after the first successful refreshed
						// registration. The purge flag is always false here.
						if (processRegistration(!UserSettingsStore.getBoolean(SettingKey.RegisterRefreshCompleted), false)) {
							if (MainActivity.instance != null) {
								MainActivity.refreshDisplay();
							}

							registrationFailureStartTime = System.currentTimeMillis();
							backOffPause = 500;
							backOffMultiplier = 1;
							Session.logInfo(logTag4, "backOffPause: reset the back off pause now that we have successfully registered: " + backOffPause);
							registrationFailed = false;

							publishProgress(new String[] { "10010" });

							// here if we have a successful registration. We
							// now keep trying the socket until we terminate
							// or need to reconnect
							while (running && sessionActive && autoRegister && connection != null) {

								// A positive value means a frame is waiting; 0 means idle, and the
								// settings screen is refreshed; a negative value marks a broken
								// socket and leads to reconnecting.
								int available = connection.checkAvailable();

								if (available > 0) {
									if (!processSocketData(connection)) {
										Session.logInfo(logTag4, "ProcessData() failed. Breaking inner loop...");
										break;
									}
								} else if (available == 0) {
									SettingsFragment.refreshScreen();
								} else if (available < 0) {
									Session.logInfo(logTag4, "IsAvailable() detected broken socket. Reconnecting...");
									break;
								}

								if (reconnectRequested) {
									reconnectRequested = false;
									Session.logInfo(logTag4, "Reconnect requested. Breaking inner loop...");
									break;
								}
								// reconnect when registration failed or the
								// registration period expired.
								if (registrationFailed || (expireRegistrationTime < System.currentTimeMillis())) {
									Session.logInfo(logTag4, "ShouldReconnect / Registration period expired has been set. Breaking inner loop...");
									break;
								}
								try {
									// Sleep for 100ms to conserve power but
									// also keep receive latency low
									Thread.sleep(100);
								} catch (InterruptedException ex) {
									Session.logError(logTag4, "100ms Sleep failed in RegistrationThread.", ex);
								}
							}
						} else {
							if (MainActivity.instance != null) {
								MainActivity.markRegistrationFailed();
							}
							registrationFailed = true;
							Session.logInfo(logTag4, "ProcessRegistration() failed.");
							// Long backoff starts only after more than 60000 ms of failures, and
							// only once while the pause is still 500. For example, failing since
							// 12:00:00 and failing again at 12:01:05 gives 65000 > 60000, so a
							// random pause between 5000 and 600000 ms is set. It stays until a
							// success or adoptConnection resets it to 500.
							if (System.currentTimeMillis() - registrationFailureStartTime > 60000) {
								if (backOffPause == 500) {
									backOffPause = randomBetween(5000, 600000);
									backOffMultiplier = 1;
									Session.logInfo(logTag4, "Registration has been failing for longer than 60000, setting backOffPause to " + backOffPause);
								}
							}
						}
					}

					try {

						// Runs after every attempt, successful or not. It sets the account status
						// from the node address and the network state; a 10009 update shows the
						// progress indicator whenever there is no node or no network.
						if (StringUtils.isEmpty(nodeId)) {
							CallSignaling.userAccount.setStatus(-6);
							publishProgress(new String[] { "10009" });
						} else {
							if (Session.isNetworkConnected()) {
								CallSignaling.userAccount.setStatus(200);
							} else {
								CallSignaling.userAccount.setStatus(1);
								publishProgress(new String[] { "10009" });
							}
						}

						SettingsFragment.refreshScreen();

						// Sleeps in 500 ms steps until the chosen pause has passed. A 37000 ms
						// pause takes about 74 steps, measured by the wall clock.
						if (backOffPause > 500) {
							// If backOffPause > 500 it means we are doing
							// backoff on the initial socket connection,
							// so use only the backOffPause variable to give a
							// more precise sleep time in milliseconds.
							long currentTime = System.currentTimeMillis();
							long millsElapsed = 0;
							while (millsElapsed < backOffPause) {
								Thread.sleep(500);
								millsElapsed = System.currentTimeMillis() - currentTime;
							}
						} else {
							// if backOffPause = 500 it means we are sleeping
							// after a connection drop so use backoffPause
							// times backOff Multiplier which doubles until a
							// longer interval is reached.
							long currentTime = System.currentTimeMillis();
							long milsElapsed = 0;
							while (milsElapsed < backOffPause * backOffMultiplier) {
								Thread.sleep(backOffPause);
								milsElapsed = System.currentTimeMillis() - currentTime;
							}
							if (backOffMultiplier < 120) {
								backOffMultiplier = backOffMultiplier * 2;
							}
						}

					} catch (InterruptedException ex) {
						Session.logError(logTag4, backOffPause + "ms Sleep failed in RegistrationThread.", ex);
					}
				} catch (IOException ex1) {
					// ignored; the loop retries the connection
				}
			} catch (Exception ex2) {
				Session.logError(logTag4, "Generic Exception in RegistrationThread", ex2);
			}
		}

		// Reached only after stop(). Each non-reference-counted lock is freed by one release. The
		// final 10009 update shows the progress indicator, and -1 becomes the task result.
		Session.logInfo(logTag4, "Releasing wifi and wake locks");

		if (wifiLock != null) {
			wifiLock.release();
			if (MainActivity.instance != null) {
				MainActivity.refreshDisplay();
			}
		}

		if (wakeLock != null) {
			wakeLock.release();
			if (MainActivity.instance != null) {
				MainActivity.refreshDisplay();
			}
		}

		publishProgress(new String[] { "10009" });
		Session.logInfo(logTag4, "+++ Leaving the loop! +++");

		return -1;
	}

	/**
	 * Called for the 1003 and 1008 updates, on the thread that runs updateProgress.
	 */
	protected void refreshMessages() {
		MessageConversationsFragment.refreshAll();
		// the open conversation's list (first commit: MessagesActivity.refreshConversations)
		MessagesActivity.refreshList();
	}

	protected void handlePostExecute(Integer result) {

		Session.logInfo(logTag4, "onPostExecute() Called with " + result);
		super.onPostExecute(result);
	}

	public void setAutoRegister(boolean value) {
		autoRegister = value;
	}

	/**
	 * The header bytes are already in message. The generic data it declares follows on the socket
	 * and is read, decoded and attached as UTF-8 text before the message is processed.
	 */
	protected void processDataMessage(byte[] message, int instructionCode) throws IOException {
		PushDataV2 messageData = new PushDataV2(message);

		short size = messageData.getGenericDataSize();

		if (size > 0) {
			byte[] buffer = new byte[size];
			connection.readFully(buffer, size, TcpConnection.readTimeout);

			PayloadDecoder payloadParser = new PayloadDecoder();

			byte[] action = payloadParser.decode(buffer);
			String genericData = new String(action, "UTF-8");

			messageData.setGenericData(genericData);
		}

		CallManager.markUpdateTime();

		// A user who is not an app user gets the 1001 status text, and the single byte 5 is
		// written instead of any delivery reply; the message is not processed.
		if (!UserValidation.isAppUser()) {
			publishProgress(new String[] { "1001" });
			connection.writeByte((byte) 5);
		} else {
			// The preview starts empty and not silent. processPushMessage may fill it, but this
			// socket path only passes it along.
			PushNotificationData notificationPreview = new NotificationPreview();
			notificationPreview.setNumber("");
			notificationPreview.setSilent(false);
			notificationPreview.setMessage("");
			com.peltadex.android.horizoncalllibrary.db.MessageRecord saveRecord = processPushMessage(messageData, true, notificationPreview);

			// the conversation's user ext, already international: "00" + ext
			String phoneNumber = Session.formatNumber(messageData.getAckTime());

			// A null result announces nothing. A record backed by a Future is announced now if the
			// download is done, using the fetched message text; otherwise it is queued for run().
			// Sentinels and ordinary records are announced at once from their own fields.
			if (saveRecord != null) {
				if (saveRecord != DbMessage.NULL_MESSAGE
						&& saveRecord != DbMessage.NULL_MESSAGE_2
						&& saveRecord != DbMessage.NULL_MESSAGE_3
						&& saveRecord.getFutureMessage() != null) {
					try {
						if (saveRecord.getFutureMessage().isDone()) {
							com.peltadex.android.horizoncalllibrary.db.MessageRecord fetchedRecord = (com.peltadex.android.horizoncalllibrary.db.MessageRecord) saveRecord.getFutureMessage().get();
							if (fetchedRecord != null) {
								publishProgress(new String[] { "1002" });

								if (saveRecord.getType() != MessageType.Advert.getCode()) {
									publishProgress(new String[] { "1008",
											StringUtils.isNotEmpty(MessagesActivity.activeConversationId) ? MessagesActivity.activeContactId : pickPreviewText(phoneNumber, saveRecord),
											fetchedRecord.getMessage(), saveRecord.getNumber() });
								} else {
									publishProgress(new String[] { "10011",
											StringUtils.isNotEmpty(MessagesActivity.activeConversationId) ? MessagesActivity.activeContactId : pickPreviewText(phoneNumber, saveRecord),
											fetchedRecord.getMessage(), saveRecord.getNumber() });
								}
							}
						} else {
							// put on an unbounded LinkedBlockingQueue does not wait for space, so
							// the socket loop does not stall here.
							futureQueue.put(saveRecord.getFutureMessage());
						}
					} catch (InterruptedException e) {
						// Restore interrupted state...
						Thread.currentThread().interrupt();
					} catch (Exception e) {
						Session.logError(logTag4, "Exception while fetching future result for GetDataMessage s", e);
					}
				} else {
					publishProgress(new String[] { "1002" });

					if (saveRecord.getType() != MessageType.Advert.getCode()) {
						publishProgress(new String[] { "1008",
								pickPreviewText(phoneNumber, saveRecord),
								saveRecord.getMessage(), saveRecord.getNumber() });
					} else {
						publishProgress(new String[] { "10011",
								pickPreviewText(phoneNumber, saveRecord),
								saveRecord.getMessage(), saveRecord.getNumber() });
					}
				}
			}
		}
	}

	/**
	 * Handles a delivery acknowledgement for a message this user sent. With polling false, no
	 * generic data is read from the socket and no reply bytes are written; everything else is the
	 * same.
	 */
	public void processPushAck(byte[] message, boolean polling) throws IOException {
		PushAckPacket messageData = new PushAckPacket(message);

		short size = messageData.getGenericDataSize();

		if (size > 0) {
			byte[] buffer = new byte[size];
			if(polling){
				connection.readFully(buffer, size, TcpConnection.readTimeout);
			}

			PayloadDecoder payloadParser = new PayloadDecoder();

			byte[] action = payloadParser.decode(buffer);
			String genericData = new String(action, "UTF-8");

			messageData.setGenericData(genericData);
		}

		Session.logInfo(logTag4, messageData.toString());
		CallManager.markUpdateTime();

		if (!UserValidation.isAppUser()) {
			publishProgress(new String[] { "1001" });

			if (polling) {
				connection.writeByte((byte) 5);
			}
		} else {
			// A repeated id is answered Ok and not recorded again. A new id is answered Ok and
			// recorded with Session.addAck when its number normalises to non-empty text; otherwise
			// it is answered Error. Either way the id is remembered, so a repeat of a refused ack
			// is later answered Ok.
			boolean alreadyProcessed = recentMessageIds.contains(Long.valueOf(messageData.getMessageId()));

			boolean ok = alreadyProcessed
					|| StringUtils.isNotEmpty(Session.normalizeNumber(messageData.getNumber()));

			if (!ok && !alreadyProcessed) {
				if (polling) {
					connection.writeByte(DeliveryStatus.Error.getCode());
				}
				recentMessageIds.add(Long.valueOf(messageData.getMessageId()));
			} else {
				if (polling) {
					connection.writeByte(DeliveryStatus.Ok.getCode());
				}
				if (!alreadyProcessed) {
					Session.addAck(messageData.getMessageId());
				}
				recentMessageIds.add(Long.valueOf(messageData.getMessageId()));
			}

			publishProgress(new String[] { "1002" });
			publishProgress(new String[] { "1003" });

			// A non-negative Session.defaultRoute turns the ack into a typing or seen signal from
			// the sender's extension; the value 1 counts as typing.
			if (Session.defaultRoute >= 0) {
				String sender = Session.deviceId;

				Date messageLatestUsedTime = new Date();
				Date currentEntryTimestamp = new Date();

				MessagesActivity.formatDateRange(sender, sender, messageLatestUsedTime);
				if (messageData.getMessageId() != 0) {
					MessagesActivity.formatTimestamp(messageData.getMessageId(), currentEntryTimestamp);
				}

				// After the negation, waitLongEnough is true unless messageLatestUsedTime is at
				// least 5000 ms after currentEntryTimestamp, as in the typing branch of
				// processPushMessage.
				boolean waitLongEnough = (messageLatestUsedTime.getTime() - currentEntryTimestamp.getTime() >= 5000 && messageLatestUsedTime.getTime() >= currentEntryTimestamp.getTime());

				waitLongEnough = !waitLongEnough;

				boolean isTyping = (Session.defaultRoute == 1);
				String from = String.valueOf(messageData.getSenderExt());

				String phoneNumber = "";
				if (StringUtils.isEmpty(MessagesActivity.getCurrentNumber())) {
					phoneNumber = "";
				} else {
					phoneNumber = Session.userName(MessagesActivity.getCurrentNumber());
				}

				String phoneNumberStr = "";
				try {
					long phoneNumberUserExt = Long.parseLong(phoneNumber);
					phoneNumberStr = String.valueOf(phoneNumberUserExt);
				} catch (Exception e) {
				}

				Message msg;
				// Typing is shown when the open conversation is a hidden number or is the sender,
				// as long as it is inside the window. Seen is signalled only for the sender's open
				// conversation. The conversation's seen time and date come from the ack's
				// timestamp.
				if ((DbMessageWithTtl.isHiddenNumber(MessagesActivity.getCurrentNumber()) || phoneNumberStr.equals(from)) && isTyping && waitLongEnough) {
					msg = Message.obtain();
					MessagesActivity.uiHandler.sendMessage(msg);
				}

				long conversationItemStatus = Session.getConversationItemId(from);
				Session.updateChatLatestSeen(conversationItemStatus, CallUtils.formatUtcTimestamp(messageData.getTimestamp()));
				Session.updateChatDate(conversationItemStatus, CallUtils.formatUtcTimestamp(messageData.getTimestamp()));

				if (phoneNumberStr.equals(from) && !isTyping) {
					msg = Message.obtain();
					MessagesActivity.updateHandler.sendMessage(msg);
				}
			}

			CallSignaling.logCallUsageFor("PushAck",connection, CommunicationType.Tcp, UpdateMode.Default);
		}
	}

	/**
	 * Runs the registration loop on the task's worker thread. Its -1 result reaches onPostExecute,
	 * or onCancelled if the task is cancelled.
	 */
	@Override
	protected Object doInBackground(Object[] params) {
		return runRegistrationLoop();
	}

	@Override
	protected void onCancelled() {
		Session.logInfo(logTag4, "onCancelled() Called");
		super.onCancelled();

	}

	@Override
	protected void onCancelled(Object result) {
		handleCancelled((Integer) result);
	}

	@Override
	protected void onPostExecute(Object result) {
		handlePostExecute((Integer) result);
	}

	/**
	 * Every publishProgress call in this class passes a String[], so this cast holds for them.
	 */
	@Override
	protected void onProgressUpdate(Object[] values) {
		updateProgress((String[]) values);
	}

	/**
	 * Runs the UI side of the progress codes. The first value picks the action and the rest are
	 * its arguments. 10013 starts a key fetch for the numeric contact in values[1], 1002 refreshes
	 * the conversations and the main UI, 10009 and 10010 show and hide the progress indicator, and
	 * 10011 shows the sponsored-call notification. An empty array is ignored.
	 */
	protected void updateProgress(String... values) {
		super.onProgressUpdate(values);

		if (values.length < 1) {
			return;
		}

		String action = values[0];

		if (action.equalsIgnoreCase("10013")) {
			long contactId = Long.valueOf(values[1]);

			KeyFetchTask task = new KeyFetchTask(MainActivity.getInstance(), contactId, true, false);
			task.executeSafely(new String[0]);
		} else if (action.equalsIgnoreCase("1005")) {
			SettingsFragment.refreshScreen();
		} else if (action.equalsIgnoreCase("1001")) {
			MainActivity.showStatusText(Strings.noNetworkText);
		} else if (action.equalsIgnoreCase("1002")) {
			MessageConversationsFragment.refreshAll();
			MainActivity.refreshUi();
		}else if (action.equalsIgnoreCase("10009")) {
			MainActivity.setProgressVisible(true);
		} else if (action.equalsIgnoreCase("10010")) {
			MainActivity.setProgressVisible(false);
		} else if (action.equalsIgnoreCase("10011")) {
			String phoneNumber = values[1];
			CallNotifications.showSponsoredCallNotification(Session.getContext(), phoneNumber);
		} else if (action.equalsIgnoreCase("10012")) {
			Session.logInfo(logTag4, "Progress update received: InstructionClientJoinConference");
		} else if (action.equalsIgnoreCase("1008")) {
			if (values.length >= 3) {

				boolean shouldNotifyByPopup;

				String fromUser = values[1];
				String messageText = values[2];
				String conversationId = "";

				// values[3] counts as a conversation id only when it starts with "00999" or "999";
				// any other value leaves conversationId empty, and the sender is used instead.
				if (values.length > 3) {
					if (!(values[3].startsWith("00999") || values[3].startsWith("999"))) {
						conversationId = "";
					} else {
						conversationId = values[3];
					}
				}

				// Whether sound is allowed is read from a per-conversation setting named
				// "NotificationsEnabled" followed by the conversation id, or by the sender when
				// there is none.
				boolean canPlaySound = UserSettingsStore.getBooleanByName("NotificationsEnabled" + (StringUtils.isEmpty(conversationId) ? fromUser : conversationId));

				boolean isBusy = MessagesActivity.isBusy;
				String phoneNumber = StringUtils.isBlank(MessagesActivity.getCurrentNumber()) ? "0" : MessagesActivity.getCurrentNumber();

				String conversationIdStr = StringUtils.isBlank(MessagesActivity.activeContactId) ? "0" : MessagesActivity.activeContactId;
				long currentGroupId = Long.parseLong(conversationIdStr);

				boolean hasConversationId = StringUtils.isNotEmpty(conversationId);
				// Because && binds tighter than ||, this reads: (has id and id differs from the
				// open contact) or (no id and the sender's user name differs from the open
				// number). With no contact open, currentGroupId is 0, so an id of 999123 counts as
				// different.
				boolean isDifferentNumber = hasConversationId && Long.parseLong(conversationId) != currentGroupId || (!hasConversationId && !Session.userName(fromUser).equals(phoneNumber));

				// A popup is shown when sound is allowed and the user is busy or viewing a
				// different conversation. A message for the open conversation while not busy only
				// refreshes the lists.
				shouldNotifyByPopup = canPlaySound && (isBusy || (!isBusy && isDifferentNumber));

				if (shouldNotifyByPopup) {

					// Text starting with "<B>" loses its first line and gets <BR/> turned into
					// newlines: "<B>Subject: Hi</B>\nA<BR/>B" becomes "A\nB". Without a '\n',
					// indexOf gives -1 and the whole text is kept.
					if (messageText != null && messageText.startsWith("<B>")) {
						messageText = messageText.substring(messageText.indexOf('\n') + 1).replace("<BR/>", "\n");
					}

					String label = null;
					if (values.length > 3) {
						// The title is the conversation id when there is one. Otherwise it is
						// values[3] if that is a valid email address, else the sender.
						if (ViewContactActivity.isValidEmail(values[3])) {
							label = values[3];
						} else {
							label = fromUser;
						}
					} else {
						label = fromUser;
					}

					CallNotifications.showNativeNotification(Session.getContext(), !StringUtils.isEmpty(conversationId) ? conversationId : label,
							messageText);

					refreshMessages();
				} else {
					refreshMessages();
				}
			}
		} else if (action.equalsIgnoreCase("1003")) {
			refreshMessages();
		}
	}

	/**
	 * Reads one mini-header and dispatches on the instruction in byte 5, reading each kind's
	 * remaining fixed bytes before handing the buffer on. Returning false makes the caller break
	 * the socket loop and register again; timeouts and I/O errors also return false.
	 */
	protected boolean processSocketData(TcpConnection connection) {
		byte[] buffer = new byte[2048];
		boolean result;

		try {
			int read = connection.readFully(buffer, MiniHeader.headerLength, 0);

			byte mini_header_instruction=buffer[5];

			// A first byte of 5 is a cancel. DoNotDisturb is stored, so later tasks also start
			// with autoRegister false, and registration stops until setAutoRegister(true) is
			// called.
			if (buffer[0] == 5) {
				Session.logInfo(logTag4, "Cancel received from server. Disable Auto-register.");

				UserSettingsStore.setBoolean(SettingKey.DoNotDisturb, true);
				autoRegister = false;

				Session.logInfo("CancelReceived", "Bytes Out: " + connection.getWriteLength());
				Session.logInfo("CancelReceived", "Bytes In : " + connection.getBytesReadSize());
				result = false;
			} else {
				if (mini_header_instruction == 69) {
					Session.logInfo(logTag4, "Incoming ClientJoinConference Request.  Instruction: " + mini_header_instruction);

					while (read < 44) {
						read += connection.receive(buffer, MiniHeader.headerLength, 56 - read,
								TcpConnection.readTimeout);
					}

					processConferenceJoin(buffer, mini_header_instruction);
				} else if (mini_header_instruction == 60) {

					// An admin frame is one action byte, a two-byte size read big-endian (the
					// ByteBuffer default), so 0x01 0x2C means 300, and then an optional payload
					// handed to CallSignaling. Action 18 is answered 18 when sharing online status
					// is on, else 23.
					byte adminAction = connection.readByteDefault();

					byte[] sizebuf2 = new byte[2];
					connection.readFully(sizebuf2, 2, TcpConnection.readTimeout);

					ByteBuffer wrapped = ByteBuffer.wrap(sizebuf2);
					short sz = wrapped.getShort();

					if (sz > 0) {
						byte[] buf = new byte[sz];

						RegistrationTask.connection.readFully(buf, sz, TcpConnection.readTimeout);

						PayloadDecoder payloadV2Obj = new PayloadDecoder();
						byte[] decodedMessage = payloadV2Obj.decode(buf);
						String action = new String(decodedMessage, "UTF-8");

						CallSignaling.parseGenericData(action, false);

						CallSignaling.logCallUsageFor("AdminCommand (CheckIfRegistered)",connection,CommunicationType.Tcp, UpdateMode.Default);
					}

					if (adminAction == ((byte)18)) {
						if (UserSettingsStore.getBoolean(SettingKey.ShareOnlineStatus)) {
							connection.writeByte((byte) 18);
						} else {
							connection.writeByte((byte) 23);
						}
					}

					Session.logInfo("AdminCommand", "Bytes Out: " + connection.getWriteLength());
					Session.logInfo("AdminCommand", "Bytes In : " + connection.getBytesReadSize());

				}else if(mini_header_instruction == 8
							|| mini_header_instruction == 10){
					Session.logInfo(logTag4, "Incoming Data Message.  Instruction: " + mini_header_instruction);

					// Types 8 and 10 are completed to 56 bytes before processDataMessage reads any
					// generic data that follows them.
					while (read < 56) {
						read += connection.receive(buffer, MiniHeader.headerLength, 56 - read,
								TcpConnection.readTimeout);
					}

					processDataMessage(buffer, mini_header_instruction);
				}else if(mini_header_instruction == 9){
					Session.logInfo(logTag4, "Incoming Data Message Ack.");

					while (read < 44) {
						read += connection.receive(buffer, MiniHeader.headerLength, 44 - read,
								TcpConnection.readTimeout);
					}

					processPushAck(buffer,true);
				} else if (mini_header_instruction == 71) {
					Session.logInfo(logTag4, "(1) Incoming Transfer!");

					while (read < 56) {
						try {
							Session.logInfo(logTag4, "(2) Read call bytes");
							read += connection.receive(buffer, MiniHeader.headerLength, 56 - read,
									TcpConnection.readTimeout);
						} catch (Exception e) {
							Session.logError(logTag4, "Error processing incoming call ... may not even have been a call.  instruction was "
									+ mini_header_instruction, e);
							return false;
						}
					}

					// A reply code of 6 ends the socket loop. A code of 4 is saved as a missed
					// call and notified, unless the caller's chat is private. Usage is then logged
					// as real-time.
					ResponseStatus status = routeTransfer(buffer, mini_header_instruction);

					byte reply = status.getCode();
					Session.logInfo(logTag4, "Call handled with reply " + reply);

					if (reply == 6) {
						return false;
					} else if (reply == 4) {
						long aliasExt = Session.getAliasForUserExt(Long.valueOf(CallSignaling.callState.getPhoneNumber()));
						String formattedNumber = Session.formatNumber(aliasExt);
						if (CallSignaling.callState != null && StringUtils.isNotBlank(CallSignaling.callState.getPhoneNumber()) && !Session.isChatPrivate(CallSignaling.callState.getPhoneNumber())) {
							Session.saveRecentCall(new CallRecord(CallStatus.MISSED, formattedNumber, 0, 0, 0));
							CallNotifications.showMissedCallNotification(Session.getContext(), formattedNumber);
						}

					}
					CallSignaling.logCallUsageFor("IncomingCall",connection, CommunicationType.Tcp, UpdateMode.RealTime);
				} else {

					// Every instruction not matched above is handled as an incoming call with a
					// 53-byte header.
					Session.logInfo(logTag4, "(1) Incoming Call!");

					while (read < 53) {
						try {
							Session.logInfo(logTag4, "(2) Read call bytes");
							read += connection.receive(buffer, MiniHeader.headerLength, 53 - read,
									TcpConnection.readTimeout);
						} catch (Exception e) {
							Session.logError(logTag4, "Error processing incoming call ... may not even have been a call.  instruction was "
									+ mini_header_instruction, e);
							return false;
						}
					}

					ResponseStatus status = routeIncomingMessage(buffer, mini_header_instruction);

					byte reply = status.getCode();
					Session.logInfo(logTag4, "Call handled with reply " + reply);

					if (reply == 6) {
						return false;
					} else if (reply == 4) {
						long aliasExt = Session.getAliasForUserExt(Long.valueOf(CallSignaling.callState.getPhoneNumber()));
						String formattedNumber = Session.formatNumber(aliasExt);
						if (CallSignaling.callState != null && StringUtils.isNotBlank(CallSignaling.callState.getPhoneNumber()) && !Session.isChatPrivate(CallSignaling.callState.getPhoneNumber())) {
							Session.saveRecentCall(new CallRecord(CallStatus.MISSED, formattedNumber, 0, 0, 0));
							CallNotifications.showMissedCallNotification(Session.getContext(), formattedNumber);
						}

					}
					CallSignaling.logCallUsageFor("IncomingCall",connection, CommunicationType.Tcp, UpdateMode.RealTime);
				}

				result = true;
			}

		} catch (SocketTimeoutException ex) {
			Session.logError(logTag4, "Timout during ProcessData() receive.", ex);
			result = false;
		} catch (IOException ex) {
			Session.logError(logTag4, "Timout during ProcessData() receive.", ex);
			result = false;
		}

		return result;
	}

	/**
	 * Returns true only after the node answers OK. An unconfigured app or DoNotDisturb clears
	 * autoRegister and returns false without any network use. A non-OK status sleeps 10 s here
	 * before returning, on top of the loop's own backoff.
	 */
	protected boolean processRegistration(boolean shouldRefresh, boolean purgeAlerts) {
		boolean result = false;

		if (!UserSettingsStore.getBoolean(SettingKey.AlreadyConfigured)) {
			autoRegister = false;
		} else if (UserSettingsStore.getBoolean(SettingKey.DoNotDisturb)) {
			autoRegister = false;
		} else {

			CallManager.incrementRestartCount();

			long userID = UserSettingsStore.getLong(SettingKey.UserExt);

			ResponseStatus registrationStatus = ResponseStatus.Unknown;

			registrationStatus = ClientRouting.sendStatusRequest(userID, shouldRefresh, purgeAlerts, registrationMode);
			registrationMode = ActionType.None;

			if (StringUtils.isEmpty(nodeId)) {
				CallSignaling.userAccount.setStatus(-6);
			}
			SettingsFragment.refreshScreen();

			if (registrationStatus == ResponseStatus.OK) {

				// The licence check runs only until a check has succeeded. Pending purchases are
				// finished by starting the purchase activity with the completion extra.
				if (!UserSettingsStore.getBoolean(SettingKey.LicenceCheckSuccessful)) {
					MainActivity.checkLicence();
				}

				if(UserSettingsStore.getBoolean(SettingKey.HasPendingGooglePurchases)) {
					Intent purchaseCompleteIntent = new Intent(MainActivity.getInstance(), GoogleInAppPurchasesActivity.class);
					purchaseCompleteIntent.putExtra("EXTRA_COMPLETE_PURCHASE", true);

					MainActivity.getInstance().startActivity(purchaseCompleteIntent);
				}

				publishProgress(new String[] { "10010" });

				// Set the flag that we only want to do this once
				// per startup
				if (shouldRefresh) {
					UserSettingsStore.setBoolean(SettingKey.RegisterRefreshCompleted, true);
				}

				// Let the main activity know we have been
				// registered
				MainActivity.refreshDisplay();

				CallSignaling.userAccount.setStatus(200);

				result = true;
			} else {
				try {
					// wait a little before trying again. This is after a
					// socket fail so may have just been a transient problem.
					Thread.sleep(10000);
				} catch (InterruptedException ie) {
					Session.logError(logTag4, "Unable to sleep after socket fail.", ie);
				}
			}
		}
		return result;
	}

	protected void handleCancelled(Integer result) {
		Session.logInfo(logTag4, "onCancelled(result) Called with " + result);
		super.onCancelled(result);
	}

	/**
	 * Shared by all instances. nodeId and basePort are reloaded from settings by initialize and
	 * before each registration attempt, so 3010 applies only until then. backOffPause and
	 * backOffMultiplier drive the sleeps in runRegistrationLoop.
	 */
	public static String nodeId = "";
	public static int basePort = 3010;
	public static int backOffPause = 500;
	public static int backOffMultiplier = 1;

	public void setConnected(boolean value) {
		sessionActive = value;
	}

	/**
	 * Replies Ok and then the conversation id as 8 little-endian bytes; id 1 is sent as 01 00 00
	 * 00 00 00 00 00. The call log is then cleared, the conference number is kept as pending, and
	 * the conference ringing screen is started with formatted conference and inviter numbers.
	 */
	protected void processConferenceJoin(byte[] message, int instruction) throws IOException {

		ClientJoinConference messageData = new ClientJoinConference(message);

		short size = messageData.getGenericDataSize();

		if (size > 0) {
			byte[] buffer = new byte[size];
			connection.readFully(buffer, size, TcpConnection.readTimeout);

			PayloadDecoder payloadV2Obj = new PayloadDecoder();

			byte[] action = payloadV2Obj.decode(buffer);
			String genericData = new String(action, "UTF-8");

			messageData.setGenericData(genericData);
		}

		// Send an OK as a payload received confirmation to polling socket
		connection.writeByte(DeliveryStatus.Ok.getCode());

		ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		b.putLong(messageData.getConversationId());

		byte[] bytes = b.array();
		connection.writeBytes(bytes);

		CallDetails.clearCallLog();

		String conferenceNumber = String.valueOf(messageData.getConferenceNumber());
		String callerUserExt = String.valueOf(messageData.getCallerUserExt());
		String initialConversationId = String.valueOf(messageData.getConversationId());
		float realCoef = messageData.getCoeff();
		String action = String.valueOf(messageData.getNumberDialled());

		Session.logInfo(logTag4, "ClientJoinConference push notification received: instruction: " + instruction + ", callerUserExt:" + callerUserExt + ", conversationId:"
				+ initialConversationId + ", dataCoefRealTime:" + realCoef + ", conferenceNumber:" + conferenceNumber + ", numberDialled:" + action);

		Context context = Session.getContext();

		String formattedPhoneNumber = Session.formatNumber(conferenceNumber);
		String formattedInviterNumber = Session.formatNumber(callerUserExt);

		CallDetails.setPendingNumber(conferenceNumber);

		Intent callScreen = new Intent(context, ConferenceRingingActivity.class);

		callScreen.putExtra("ExtraConferenceNumber", formattedPhoneNumber);
		callScreen.putExtra("ExtraInviterNumber", formattedInviterNumber);

		callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callScreen);

		Session.logInfo(logTag4, "Client join conference polling socket request received: " + messageData.toString());
	}

	/**
	 * serverRouting always runs on the socket first. Instruction 15 then returns OK without
	 * ringing. For other instructions, a routing OK leads to startRinging, and a ringing OK leads
	 * to the formatted number, the local flag for 11 and 12, and the ringing screen.
	 */
	protected ResponseStatus routeIncomingMessage(byte[] outInstruction, int instruction) {

		ResponseStatus status = Session.settings.serverRouting(connection, outInstruction);

		if (instruction == 15) {
			Session.logInfo(logTag4, "Incoming Message Routing");
			status = ResponseStatus.OK;
		} else {
			Session.logInfo(logTag4, "(6) Routing completed with " + status);
			if (status != ResponseStatus.OK) {
				Session.logInfo(logTag4, "(6) ServerRouting Failed - Error Code: " + status);
			} else {
				status = ResponseStatus.OK;
				if (instruction != 15) {
					status = Session.settings.startRinging();
				}

				if (status != ResponseStatus.OK) {
					Session.logInfo(logTag4, "(13) Ringing Failed - Error Code: " + status);
				} else {

					Session.logInfo(logTag4, "(13) Ringing finished with " + status);


					String formattedPhoneNumber = Session.formatNumber(CallSignaling.callState.getPhoneNumber());
					CallSignaling.callState.setPhoneNumber(formattedPhoneNumber);
					CallSignaling.callState.isLocalCall = instruction == 11 || instruction == 12;

					Context context = Session.getContext();

					Session.logInfo(logTag4, "(14) Showing ringing screen");

					Intent callScreen = new Intent(context, RingingActivity.class);
					callScreen.putExtra("PhoneNumber", formattedPhoneNumber);
					callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(callScreen);

				}
			}
		}

		return status;
	}

	/**
	 * The loops stop only at their next check. run() waits at most readTimeout in poll, but the
	 * registration loop may first finish a backoff sleep of up to 600000 ms.
	 */
	public void stop() {
		running = false;
	}

	public void setWorking(boolean value) {
		synchronized (flagLock) {
			working = value;
		}
	}

	/**
	 * A null transfer returns Error. Otherwise the status from startRingingTransfer is returned,
	 * and callState is filled from the transfer (conversation, port, server) before
	 * RingingActivity is started with the transfer flag and call role.
	 */
	protected ResponseStatus routeTransfer(byte[] outInstruction, int instruction) {
		ResponseStatus status;
		TransferInfo transfer = Session.settings.performTransfer(connection, outInstruction);

		if (transfer == null) {
			Session.logInfo(logTag4, "(6) Transfer (polling socket) Failed");
			status = ResponseStatus.Error;
		} else {
			status = Session.settings.startRingingTransfer(transfer);

			String formattedPhoneNumber = Session.formatNumber(CallSignaling.callState.getPhoneNumber());
			CallSignaling.callState.setPhoneNumber(formattedPhoneNumber);
			CallSignaling.callState.isLocalCall = false;

			Context context = Session.getContext();

			Session.logInfo(logTag4, "(14) Showing ringing screen (transfer");

			CallSignaling.callState.conversationId=transfer.getConversationId();
			CallSignaling.callState.setTcpPort(transfer.getTcpPort());
			CallSignaling.callState.terminalCode=transfer.getVoipServer();

			Intent callScreen = new Intent(context, RingingActivity.class);
			callScreen.putExtra("PhoneNumber", formattedPhoneNumber);
			callScreen.putExtra("ExtraIsTransfer", true);
			callScreen.putExtra("ExtraCallRole", transfer.getCallRole());
			callScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(callScreen);

		}

		return status;
	}

	/**
	 * Takes download Futures queued by processDataMessage. poll waits at most readTimeout, so the
	 * running flag is rechecked regularly. get blocks until the download ends, and a null record
	 * announces nothing. The record's number serves as both sender and values[3] in the 1008 or
	 * 10011 update.
	 */
	@Override
	public void run() {
		while (running) {
			try {

				Future<com.peltadex.android.horizoncalllibrary.db.MessageRecord> messageFuture = futureQueue.poll(TcpConnection.readTimeout, TimeUnit.MILLISECONDS);

				if (messageFuture != null) {

					com.peltadex.android.horizoncalllibrary.db.MessageRecord saveRecord = messageFuture.get();

					if (saveRecord != null) {
						publishProgress(new String[] { "1002" });

						if (saveRecord.getType() != MessageType.Advert.getCode()) {
							publishProgress(new String[] { "1008", saveRecord.getNumber(), saveRecord.getMessage(), saveRecord.getNumber() });
						} else {
							publishProgress(new String[] { "10011", saveRecord.getNumber(), saveRecord.getMessage(), saveRecord.getNumber() });
						}
					}
				}
			} catch (InterruptedException e) {
				// Restore interrupted state...
				Thread.currentThread().interrupt();
			} catch(Exception e){
				Session.logError(logTag4, "Exception while polling progress for GetDataMessage s",e);
			}
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Casting to the erased type variable checks nothing, so the original Throwable, checked
		// or not, propagates unchanged. The declared RuntimeException return only lets callers
		// write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
