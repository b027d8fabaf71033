/*
 * Routes one request to a node and follows the node's replies until a final answer, a failure, a
 * deadline, or a stop. When local messaging mode is on and the action is not a message, it pushes
 * an incoming-call payload through a broker instead of opening a TCP connection. A ringing reply
 * starts a ConnectionWorker thread for calls, stores a message, or queues the reply for Surf. A
 * reroute reply queues node address pairs and starts extra threads that run this same object.
 * Those threads share counters, queues and the finishSignal handoff. The stop methods mark the
 * request cancelled and stop workers under one static lock.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.ActionType;
import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SharedStrings;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UpdateMode;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.asynctask.CallTask;
import com.peltadex.android.horizoncalllibrary.asynctask.RegistrationTask;
import com.peltadex.android.horizoncalllibrary.dialogs.ErrorMessageResolver;
import com.peltadex.android.horizoncalllibrary.layout.CallActivity;
import com.peltadex.android.horizoncalllibrary.layout.SettingsFragment;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;
import com.peltadex.android.horizoncalllibrary.message2.RouteMessage;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.ClientRouting;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;
import com.peltadex.android.horizoncalllibrary.support.MediaStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class RouteRequest extends NodeRequest implements Runnable
{
	/**
	 * Counts ringing replies whose work was started. The completion check, schedulePolling and
	 * getFailoverAddress read it.
	 */
	final AtomicInteger activeCount;
	/**
	 * Raised once per node id in a reroute list, before that id's thread starts. run treats any
	 * value above zero as meaning the current thread is a reroute thread.
	 */
	private final AtomicInteger rerouteCount;
	/**
	 * Shared with every worker. Each sweep by a stop method puts at most one UdpDetails here.
	 */
	private final BlockingQueue<UdpDetails> signalQueue;
	/**
	 * Gets byte 4 for each ReserveBusy reply that is not cancelled. It is also handed to workers,
	 * and allReserveBusy drains it.
	 */
	private final BlockingQueue<Byte> statusQueue;
	/**
	 * Holds "node,failover" strings. Each reroute thread takes one when it starts.
	 */
	private final BlockingQueue<String> reroutePairs;
	/**
	 * Handoff between threads. The non-reroute thread puts "" on a final reply and again in
	 * finally. A reroute thread blocks on take after its own final reply. The queue is unbounded,
	 * so put does not wait.
	 */
	private final BlockingQueue<String> finishSignal;

	private final List<ConnectionWorker> workers;
	/**
	 * When true, the loop skips both the reroute-list branch and the ReserveBusy branch.
	 */
	private volatile boolean cancelled;

	private final ErrorMessageResolver messageFormatter;
	/**
	 * The loop ends once the current time passes this value. Each ringing reply pushes it forward,
	 * and volatile lets other threads see the latest value.
	 */
	volatile long ringDeadline;
	/**
	 * Text shown to the caller if routing throws. It becomes ringError once ringing starts.
	 */
	volatile String statusMessage;

	private static final String TAG = RouteRequest.class.getName();

	private final BlockingQueue<Integer> portQueue;
	private final boolean isDirect;
	private String destination;
	private final String chargeCode;
	private final String requestId3;
	final ActionType callType;
	protected final boolean isLegacy;
	protected final boolean persistent;
	
	/**
	 * Static, so cancel, abort, pause and stop are serialised across all instances, not only
	 * within one request.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Set by getTimingMode. On a final reply it makes the thread call abortAll.
	 */
	private boolean closeOnFinish = false;
	/**
	 * schedulePolling starts a scheduler only while this is false.
	 */
	private boolean pollingStarted;
	private static final Object monitorLock = new Object();
	private volatile boolean running;



	/**
	 * Records the worker in workers so the stop methods and the busy and finished checks see it.
	 * The worker shares this request's signal, status and port queues. The caller runs the
	 * returned worker.
	 */
	private Runnable newWorker(final NodeState response)
	{
		final ConnectionWorker worker = new ConnectionWorker(response, signalQueue, statusQueue, portQueue);
		workers.add(worker);
		return worker;
	}
	
	/**
	 * Every queue is created fresh per request except portQueue, which belongs to the caller.
	 * destination stays empty until setDestination is called, so call it before send.
	 */
	public RouteRequest(final long requestId, final boolean persistent, final BlockingQueue<Integer> portQueue, final boolean isDirect, final String chargeCode,
			final ActionType callType, final boolean isLegacy, final String requestId2)
	{
		super(requestId, com.peltadex.android.horizoncalllibrary.message2.MessageType.Route, MessageType.Unknown.getCode());
		this.persistent = persistent;
		this.isLegacy = isLegacy;
		this.running = true;
		this.activeCount = new AtomicInteger(0);
		this.rerouteCount = new AtomicInteger(0);
		this.signalQueue = new LinkedBlockingQueue<UdpDetails>();
		this.statusQueue = new LinkedBlockingQueue<Byte>();
		this.reroutePairs = new LinkedBlockingQueue<String>();
		this.finishSignal = new LinkedBlockingQueue<String>();
		this.portQueue = portQueue;
		this.responseQueue = new LinkedBlockingQueue<NodeState>();
		this.workers = Collections.synchronizedList(new ArrayList<ConnectionWorker>());
		this.cancelled = false;
		this.messageFormatter = new ErrorMessageResolver();
		this.isDirect = isDirect;
		this.chargeCode = chargeCode;
		this.callType = callType;
		this.destination = "";
		this.requestId3 = requestId2;
		this.pollingStarted = false;

		CallSignaling.callState.begin();
	}

	/**
	 * Joins the broker's conversation id, terminal, three fixed 0.0 fields, a fixed 0, the request
	 * id, the port as int and the user CID. For example, conversation 7, terminal T1, request 42,
	 * port 3010 and CID 9 give "7,T1,0.0,0.0,0.0,0,42,3010,9".
	 */
	private String buildRouteLine(MessageBroker broker, long userCid, long requestId) {
		return broker.getConversationId() + "," + broker.getBrokerTerminal() + "," + 0.0 + "," + 0.0 + ","
				+ 0.0 + ",0," + requestId + "," + (int) broker.getTcpPort() + "," + userCid;
	}

	/**
	 * Builds a push message as JSON text by concatenation. It uses a 30 time_to_live, high
	 * priority, and the sender name as collapse key. The data map uses numeric keys for CID,
	 * terminal, conversation id, request id and port, with the port truncated to int.
	 */
	private String buildPushPayload(MessageBroker broker, long requestId, long nonce, long userCid, String pushToken, String sourceName) {
		String payload =
				"{ \"to\" : \"" + pushToken + "\", \"time_to_live\" : 30, \"priority\" : \"high\", \"collapse_key\" : \"" + sourceName + "\", \"data\" : {" +
						"\"body_loc_key\" : \"NPC\"," +
						"\"1\":\"1\"," +
						"\"26\":\"" + userCid + "\"," +
						"\"2\":\"" + broker.getBrokerTerminal() + "\"," +
						"\"4\":\"" + broker.getConversationId() + "\"," +
						"\"5\":\"" + requestId + "\"," +
						"\"6\":\"" + (int) broker.getTcpPort() + "\"" +
						"} }";
		
		return payload;
	}

	private void schedulePolling(long startTimeMillis) {
		// Acts only if at least one ringing worker was started. It then runs a CallTimeoutTask
		// every second after a one-second delay, and passes in the scheduler and the routing start
		// time.
		if (activeCount.get() > 0 && !pollingStarted) {
			final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
			scheduler.scheduleAtFixedRate(new CallTimeoutTask(this, this, scheduler, startTimeMillis), 1L, 1L, TimeUnit.SECONDS);
		}
	}

	/**
	 * Stops every worker it is given, but offers the signal only on the first call in a sweep. The
	 * caller threads the returned flag through its loop, so three workers still yield one queued
	 * signal.
	 */
	private boolean signalWorker(boolean wasSignalled, final ConnectionWorker worker, final UdpDetails signal) {
		worker.setStopped(true);
		if (!wasSignalled) {
			signalQueue.offer(signal);
			wasSignalled = true;
		}
		return wasSignalled;
	}

	@Override
	protected CommunicationType getTariff() {
		return CommunicationType.Tcp;
	}

	@Override
	protected ResponseStatus transmit(final TcpConnection connection, final EncodedMessage buildMessage) {
		return ResponseStatus.OK;
	}


	/**
	 * True only if the queue held entries and every one was 4: [4,4] gives true, [4,2] gives
	 * false, and empty gives false. It always drains the queue, so a second call with no new
	 * entries returns false.
	 */
	final boolean allReserveBusy() {
		boolean rc = !statusQueue.isEmpty();
		while (!statusQueue.isEmpty()) {
			if (statusQueue.poll().byteValue() != 4) {
				rc = false;
			}
		}
		return rc;
	}

	private void performRouting(final boolean isReroute, final String nodeAddress, final String failoverAddress) {
		TcpConnection connection = null;
		NodeState response = null;
		long startTimeMillis;
		try {
			// Read once. It chooses how the first reply is obtained and also whether later replies
			// are read from the socket.
			final boolean localMessaging = UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging);

			if(callType != ActionType.Message && localMessaging)
			{
				long userCid = UserSettingsStore.getLong(SettingKey.UserCID);
				String pushToken = UserSettingsStore.getString(SettingKey.PushNotificationToken);
				long nonce = IdGenerator.nextId();
				String sourceName = UserSettingsStore.getString(SettingKey.FriendlyName);
				final MessageBroker broker = new MessageBroker(Session.getBrokerInfo(Session.getRequest(requestId)));
				final List<Packet> payloads = new ArrayList<Packet>();

				String payload = buildPushPayload(broker, requestId, nonce, userCid, pushToken, sourceName);

				payloads.add(new Packet(MessageType.IncomingCall.getCode(), payload.getBytes()));

				final MessageEnvelope msgEnv = new MessageEnvelope(String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt)), payloads, false);

				final ResponseStatus reserveStatus = ClientRouting.runTaskWithMessage(broker, msgEnv, MessageType.IncomingCall.getCode(),
						nonce);

				// Status 11 or -1 ends routing at once. No polling is scheduled, but finally still
				// releases finishSignal for a non-reroute thread.
				if ((reserveStatus.getCode() == 11) || (reserveStatus.getCode() == -1)) {
					return;
				} else {
					// Builds a ReservedPhone reply around the route line, so the loop below
					// handles it as ringing.
					response = new NodeResponse(ResponseStatus.ReservedPhone.getCode(), buildRouteLine(broker, userCid, requestId), new ArrayList<String>(0),
							false);
				}
			}
			else
			{
				final int securePort = UserSettingsStore.getInt(SettingKey.BasePort);
				
				if(UserSettingsStore.getBoolean(SettingKey.AllowFailover))
				{
					// A BasePort of 0 means no port is set, so 3010 is used. The timeout is the
					// connect timeout plus 3000.
					connection = new TcpConnection(nodeAddress, failoverAddress, securePort == 0 ? 3010 : securePort, TcpConnection.connectTimeout + 3000);
				}
				else
				{
					connection = new TcpConnection(nodeAddress, securePort == 0 ? 3010 : securePort, TcpConnection.connectTimeout + 3000);
				}
				
				// The header read from the connection becomes the message secret, and requestId
				// becomes its sequence.
				connection.writeBytes(buildMessage(protocol.readHeader(connection), requestId, isReroute).getBytes());
				response = protocol.readMessage(connection);
			}

			if ((response.getStatus() == ResponseStatus.ReservedPhone) && callType != ActionType.Message) {
				CallActivity.onRinging();
			}

			CallSignaling.callState.setCallScore(response.getRetryCount());

			startTimeMillis = System.currentTimeMillis();
			// The first deadline is readTimeout after routing starts; ringing replies later
			// replace it.
			ringDeadline = startTimeMillis + TcpConnection.readTimeout;
			statusMessage = Strings.routeError;

			while (running) {
				final long now = System.currentTimeMillis();
				if (response == null || now > ringDeadline) {
					break;
				}

				// A final reply: this thread applies the lines and charge, settles its socket, and
				// possibly posts the end-of-call message before leaving the loop.
				if (((response != null) && response.isSuccess())) {
					Session.log(TAG, "Routing: FINAL response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : ""));
					
					
					// Lines that are null count as zero.
					super.handleResponseLines(response.getLines() == null ? 0 : response.getLines().size(), response.getLines());
					
					applyCharge(connection);

					// A reroute thread closes its own socket and then waits until the main thread
					// has settled its socket or exited.
					if (isReroute) {
						Session.log(TAG, "Routing: FINAL response received: Closing request socket (not replacing as it is a reroute)");
						connection.close();
						connection = null;
						finishSignal.take();
						Session.log(TAG, "Routing: FINAL response received: Reroute thread received signal to finish");
					} 
					else 
					{
						if(response.getStatus() == ResponseStatus.KeepOpen)
						{
							Session.log(TAG, "Routing: FINAL response received: Swapping socket. Status: "
									+ response.getStatus());
							// The reference is cleared only if the socket was adopted. Otherwise
							// the close after the loop handles it.
							if (RegistrationTask.adoptConnection(connection))
							{
								connection = null;
							}
						}
						else
						{
							Session.log(TAG, "Routing: FINAL response received: NOT Swapping socket. Status: "
									+ response.getStatus());
							if (connection != null) 
							{
								connection.close();
								connection = null;
							}
						}
						finishSignal.put("");
						Session.log(TAG, "Routing: FINAL response received: Reroute thread signaled to finish from main thread");
					}

					// Posts the outcome when no ringing work is active and either no reroutes
					// exist or this is a reroute thread. A main thread with rerouteCount 2 skips
					// this; a reroute thread with activeCount 0 posts.
					if (activeCount.get() <= 0 && (rerouteCount.get() <= 0 || (rerouteCount.get() > 0 && isReroute))) {
						Session.log(TAG, "Routing: response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : "") + ". Posting error message.");
						String parameter = "";
						if(response.getLines().size() > 0)
						{
							parameter = response.getLines().get(0);
						}
						// ReserveBusy is chosen only when every queued status was busy; otherwise
						// NotAvailable is used.
						String errorMessage = messageFormatter.getErrorMessage(allReserveBusy() ? ResponseStatus.ReserveBusy : ResponseStatus.NotAvailable,
								parameter);
						CallTask.stopTone();
						if (callType == ActionType.Call) {
							// Credit problems are found by matching the status code as a prefix of
							// the first reply line.
							if(parameter.startsWith(String.valueOf(ResponseStatus.InsufficientCreditExpired.getCode())))
							{
								CallActivity.showMessage(Strings.creditExpired, true);
							}
							else if(parameter.startsWith(String.valueOf(ResponseStatus.NoCredit.getCode())))
							{
								CallActivity.showMessage(Strings.noCredit, true);
							}
							else
							{
								CallActivity.showMessage(errorMessage, true);
							}
						}
						cancelWorkers();
					}

					if (callType == ActionType.Surf) {
						// For Surf, EMPTY goes after any ringing replies already queued in
						// responseQueue.
						responseQueue.offer(NodeResponse.EMPTY);
					}

					if (closeOnFinish) {
						abortAll();
					}

					break;
				} 
				// The reroute-list branch runs only on a non-reroute thread that is not cancelled
				// and gets Rereoute.
				if (cancelled || isReroute || response.getStatus() != ResponseStatus.Rereoute)
				{
					if (cancelled || response.getStatus() != ResponseStatus.ReserveBusy) {
						if (response.getStatus() == ResponseStatus.ReservedPhone || response.getStatus() == ResponseStatus.ReservedLine) {
							// Ringing restarts the deadline from now. A RingingTimeout of 30 gives
							// 30000 ms.
							ringDeadline = System.currentTimeMillis() + (UserSettingsStore.getInt(SettingKey.RingingTimeout) * 1000L);
							statusMessage = Strings.ringError;

							Session.log(TAG, "Routing: response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : ""));
							activeCount.incrementAndGet();
							if (callType == ActionType.Call) {
								// Each ringing Call reply gets its own worker on a new
								// single-thread executor.
								Executors.newSingleThreadExecutor().execute(newWorker(response));
							} else if (callType == ActionType.Message) {
								final MessageBroker broker = new MessageBroker(response.getStartTime(), response.getMessage(), response.getDuration(), (short) response
										.getErrorCode());
								// The message is stored under the reply's start time, and the
								// request is updated with that same time.
								Session.storeMessage(response.getStartTime(), broker.toString());
								Session.updateRequest(requestId, response.getStartTime());
							} 
							else if (callType == ActionType.Surf) 
							{
								responseQueue.offer(response);
							}
						} else if (response.getStatus().isFailure()) {
							Session.log(TAG, "Routing: response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : ""));
							// A reroute thread ends quietly on failure. Only the main thread shows
							// the error and cancels workers.
							if(isReroute)
							{
								break;
							}
							else
							{
								String parameter;
								parameter = response.getLines().size() > 0 ? response.getLines().get(0) : "";

								final String errorMessage = messageFormatter.getErrorMessage(response.getStatus(), parameter);

								CallTask.stopTone();
								if (callType == ActionType.Call) {
									CallActivity.showMessage(errorMessage, true);
								}
								cancelWorkers();
								break;
							}
						}
					} else {
						Session.log(TAG, "Routing: response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : ""));
						// A busy reply is only recorded here; the loop keeps reading.
						statusQueue.offer(Byte.valueOf((byte) 4));
					}
				} 
				else 
				{
					Session.log(TAG, "Routing: response received: " + response.getStatus() + (isReroute ? "(reroute thread)" : ""));
					final String threadCsv;
					if (response.getLines() != null) {
						// The second reply line holds comma-separated node ids.
						threadCsv = response.getLines().get(1);
					} else {
						threadCsv = "";
					}
					if (threadCsv != null && !threadCsv.equals("")) {
						final String threads[] = threadCsv.split(",");
						for (int i = 0; i < threads.length; i++) {
							// The count rises and the pair is queued before the thread starts, so
							// the new run sees a count above zero and finds a pair.
							rerouteCount.incrementAndGet();
							long nodeId = Long.parseLong(threads[i]);
							String threadNodeAddress = HostResolver.getNodeAddress(nodeId);
							String threadFailoverNodeAddress =  HostResolver.resolveNodeAddress(nodeId, UserSettingsStore.getBoolean(SettingKey.AllowFailover), SharedStrings.value);
							reroutePairs.offer(threadNodeAddress + "," + threadFailoverNodeAddress);
							Executors.newSingleThreadExecutor().execute(this);
						}
					}
				}

				final NodeState newResponse;
				
				// in local messaging mode the same response is kept instead of reading the socket again
				if(localMessaging)
				{
					// The same reply is reused with keep-open set, so the loop repeats on it until
					// the deadline or a break.
					response.setKeepOpen(true);
					newResponse = response;
				}
				else
				{
					newResponse = protocol.readMessage(connection);
					Session.log(TAG, "Routing: next response consumed from socket: "+newResponse.getStatus()+(isReroute?"(reroute thread)":""));
				}
				response = newResponse;
			}
			if(connection != null)
			{
				connection.close();
				connection = null;
			}
			// Reached only after a normal loop exit. An early return or an exception skips it.
			schedulePolling(startTimeMillis);

		} catch (final Exception e) {
			// Any exception stops all workers, shows statusMessage for calls, and ends the loop.
			abortAll();
			if (callType == ActionType.Call) {
				CallActivity.showMessage(statusMessage, true);
			}
			CallTask.stopTone();
			MediaStorage.logException(getLogTag(), "NodeRequest Send() Exception:", e);
			running = false;
		} finally {
			// Charges any connection still held, then clears nothing; a socket adopted by
			// RegistrationTask is already null.
			if(connection != null)
			{
				applyCharge(connection);
			}
			// The main thread always puts a finish signal on exit, so a waiting reroute thread is
			// released even after an error.
			if(!isReroute)
			{
				try {
					finishSignal.put("");
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	
	/**
	 * True as soon as any worker reports isFinished; an empty list gives false.
	 */
	final boolean anyBusy() {
		final boolean rc;
		busy: {
			for (final ConnectionWorker worker : workers) {
				if (worker.isFinished()) {
					rc = true;
					break busy;
				}
			}
			rc = false;
		}
		return rc;
	}

	/**
	 * True when every worker reports isStopped; an empty list gives true.
	 */
	final boolean allFinished() {
		final boolean rc;
		done: {
			for (final ConnectionWorker worker : workers) {
				if (!worker.isStopped()) {
					rc = false;
					break done;
				}
			}

			rc = true;
		}
		return rc;
	}

	/**
	 * The opposite of anyBusy; an empty list gives true.
	 */
	final boolean noneBusy() {
		final boolean rc;
		rc: {
			for (final ConnectionWorker worker : workers) {
				if (worker.isFinished()) {
					rc = false;
					break rc;
				}
			}

			rc = true;
		}
		return rc;
	}

	/**
	 * For Surf requests it receives each ringing reply and then EMPTY. getPrimaryAddress exposes
	 * it.
	 */
	private final BlockingQueue<NodeState> responseQueue;

	@Override
	protected void applyCharge(final TcpConnection socket) {
		if (socket != null) {
			if (!chargeCode.equals("")) {
				final float charge = CallSignaling.userAccount.chargeDataEvent(socket, CommunicationType.Tcp, UpdateMode.RealTime);
				Session.log(getLogTag(), "Routing: Charge = " + ((int) (100 * charge)) + " (" + charge + ")");
				final float balance = CallSignaling.userAccount.getBalance();
				Session.log(getLogTag(), "Routing: Reserve Request Complete.  Current Balance: " + balance);
			}
			SettingsFragment.refreshScreen();
		}
	}

	public BlockingQueue<NodeState> getPrimaryAddress() {
		return responseQueue;
	}

	public void setDestination(final String destination) {
		this.destination = destination;
	}

	@Override
	protected void onResponse(final String message) {

	}

	@Override
	protected EncodedMessage buildMessage(final byte[] secret, final long sequence, final boolean isReroute) {
		final NodeProtocol _nodeProtocol = new NodeProtocol();
		String programVersion = NodeProtocol.getDeviceInfo();
		String callerIdFinal = _nodeProtocol.pickCallerId(sequence);
		String userName = UserSettingsStore.getString(SettingKey.FriendlyName);
		RouteMessage routeMessage = new RouteMessage(secret, sequence, persistent, isReroute, isDirect, chargeCode, destination, isLegacy, callType, 
				userName, programVersion, callerIdFinal, UserSettingsStore.getLong(SettingKey.UserExt), UserSettingsStore.getString(SettingKey.TerminalID), UserSettingsStore.getLong(SettingKey.BillingID), 
				UserSettingsStore.getFloat(SettingKey.GPSLatitude), UserSettingsStore.getFloat(SettingKey.GPSLongitude), UserSettingsStore.getLong(SettingKey.TerminalPin1), UserSettingsStore.getLong(SettingKey.TerminalPin2), 
				UserSettingsStore.getLong(SettingKey.TerminalPin3), UserSettingsStore.getLong(SettingKey.UserPIN), requestId3);
		return routeMessage;
	}

	@Override
	public Object getLock() {
		return monitorLock;
	}


	/**
	 * Returns the count of ringing replies started.
	 */
	public int getFailoverAddress() {
		return activeCount.get();
	}

	public void getTimingMode() {
		// Only sets closeOnFinish.
		closeOnFinish = true;
	}

	/**
	 * Stops only workers not yet finished and queues one EMPTY signal.
	 */
	public void cancelWorkers() {
		synchronized (LOCK) {
			boolean wasSignalled = false;
			cancelled = true;
			for (final ConnectionWorker task : workers) {
				if (!task.isFinished()) {
					wasSignalled = signalWorker(wasSignalled, task, UdpDetails.EMPTY);
				}
			}
		}
	}

	/**
	 * Stops every worker and queues one EMPTY signal.
	 */
	public void abortAll() {
		synchronized (LOCK) {
			cancelled = true;
			boolean wasSignalled = false;
			for (final ConnectionWorker task : workers) {
				wasSignalled = signalWorker(wasSignalled, task, UdpDetails.EMPTY);
			}
		}
	}

	@Override
	public ResponseStatus send() {
		// The routing thread starts only when checkConnection returns OK; the status is returned
		// either way.
		final ResponseStatus rc = checkConnection();
		if (rc == ResponseStatus.OK) {
			Executors.newSingleThreadExecutor().execute(this);
		}
		return rc;
	}

	/**
	 * Stops every worker and queues one EMPTY_SECOND signal.
	 */
	public void pauseWorkers() {
		synchronized (LOCK) {
			cancelled = true;
			boolean wasSignalled = false;
			for (final ConnectionWorker task : workers) {
				wasSignalled = signalWorker(wasSignalled, task, UdpDetails.EMPTY_SECOND);
			}
		}
	}

	/**
	 * Stops every worker and queues one EMPTY_THIRD signal.
	 */
	public void stopWorkers() 
	{
		synchronized (LOCK) 
		{
			cancelled = true;
			boolean wasSignalled = false;
			for (final ConnectionWorker task : workers) 
			{
				wasSignalled = signalWorker(wasSignalled, task, UdpDetails.EMPTY_THIRD);
			}
		}
	}

	public BlockingQueue<UdpDetails> getSignalQueue() {
		return signalQueue;
	}

	@Override
	public void run() 
	{
		final boolean isReroute;
		// The role comes from rerouteCount: the first thread sees zero, and threads started from a
		// reroute list see more.
		isReroute = rerouteCount.get() > 0;
		final String nodeAddress;
		final String failoverAddress;

		if (isReroute) 
		{
			try 
			{
				// Blocks until a pair is queued. "a,b" gives node a and failover b, while "a"
				// alone uses a for both.
				final String parts[] = reroutePairs.take().split(",");
				nodeAddress = parts[0];
				if(parts.length > 1)
				{
					failoverAddress = parts[1];
				}
				else
				{
					failoverAddress = parts[0];
				}
			} 
			catch (final InterruptedException e) 
			{
				Thread.currentThread().interrupt();
				return;
			}
		} 
		else 
		{
			// The main thread resolves its node and failover addresses from the NodeID setting.
			long nodeId = UserSettingsStore.getLong(SettingKey.NodeID);
			nodeAddress = HostResolver.getNodeAddress(nodeId);
			failoverAddress = HostResolver.resolveNodeAddress(nodeId, UserSettingsStore.getBoolean(SettingKey.AllowFailover), SharedStrings.value);
		}

		Session.log(TAG, "Routing: Starting multi-ring thread.  rerouted: " + isReroute + ", serverIp: " + nodeAddress + ", serverIpFailover: " + failoverAddress);
		
		performRouting(isReroute, nodeAddress, failoverAddress);
	}
}
