/*
 * Static entry points that build node requests, send them and turn the node's answers into
 * ResponseStatus values. Data puts go through PutDataRequest, either as given or after the raw
 * bytes are encrypted into a single Encrypted packet. Credit checks parse the first response line,
 * and broker tasks run on a short-lived single-thread executor. Call reservation keeps the current
 * RouteRequest and the last UdpDetails result in static fields, so reserve, getReserveResult and
 * endReserve share that state across all callers and one reservation is tracked at a time.
 */
package com.peltadex.android.horizoncalllibrary.signaling;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.ActionType;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.message.MessageType;
import com.peltadex.android.horizoncalllibrary.message.MessageBroker;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.node.CheckIfRegisteredRequest;
import com.peltadex.android.horizoncalllibrary.node.ClientSendTask;
import com.peltadex.android.horizoncalllibrary.node.MessageReceiveTask;
import com.peltadex.android.horizoncalllibrary.node.NodeResponse;
import com.peltadex.android.horizoncalllibrary.node.ResponseStatus;
import com.peltadex.android.horizoncalllibrary.node.PutDataRequest;
import com.peltadex.android.horizoncalllibrary.node.RegisterRequest;
import com.peltadex.android.horizoncalllibrary.node.RouteRequest;
import com.peltadex.android.horizoncalllibrary.node.PutSmsRequest;
import com.peltadex.android.horizoncalllibrary.node.UdpDetails;
import com.peltadex.android.horizoncalllibrary.account.Packet;
import com.peltadex.android.horizoncalllibrary.message2.MessageEnvelope;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class ClientRouting {
	private static final String logTag = ClientRouting.class.getName();

    /**
     * Holds the request made by the most recent reserve call; endReserve cancels its workers and
     * sets it back to null.
     */
    public static RouteRequest routeRequest;
    /**
     * Last signal taken from the route request's queue; reserve leaves it unchanged in send mode,
     * so getReserveResult can then return a value from an earlier call.
     */
    private static UdpDetails reserveResult ;
    protected static boolean busy;

    /**
     * Sends the envelope unchanged, with the caller's message type, and returns the response read
     * after send returns.
     */
    public static NodeResponse runTaskWithMessage(long userExtension, MessageEnvelope message, int messageType, long destinationIp)
    {
        PutDataRequest tc = new PutDataRequest(userExtension, message, messageType, destinationIp);
        tc.send();
        NodeResponse response = tc.getResponse();
        return response;
    }

    /**
     * Encrypts the envelope's raw bytes with the UTF-8 bytes of encryptionKey and wraps the
     * ciphertext in one packet tagged MessageType.Encrypted. It then sends a new envelope from the
     * user's extension, flagged true. A null message, null raw bytes or a null key throws
     * IllegalArgumentException before anything is sent.
     */
    public static NodeResponse sendMessage(long userExtension, MessageEnvelope message, long destinationIp, String encryptionKey)  {
        if (message == null || message.getRawBytes() == null) throw new IllegalArgumentException("Message cannot be null or empty");
        List<Packet> payloads = new ArrayList<Packet>(1);
	    byte[] payload = null;
	    if (encryptionKey !=null && encryptionKey.getBytes() != null)
	    {
	    	try {
			payload = CipherUtils.encrypt(message.getRawBytes(), encryptionKey.getBytes("UTF8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	    else
	    {
	    	throw new IllegalArgumentException("Key cannot be null or empty");
	    }

	    payloads.add(new Packet(MessageType.Encrypted.getCode(),payload));
	    MessageEnvelope encryptedMessage = new MessageEnvelope(String.valueOf(userExtension), payloads, true);
	    PutDataRequest tc = new PutDataRequest(userExtension, encryptedMessage, MessageType.Encrypted.getCode(), destinationIp);
        tc.send();
        NodeResponse response = tc.getResponse();
        return response;
    }

    /**
     * Asks the node for credit and reads the field before the first ';' of the first response
     * line. A positive value is stored on the user account divided by 100, so "1250;x" sets credit
     * 12.5 and keeps the send status. Otherwise the prefix picks the status: "-11" gives NoCredit,
     * "-24" InsufficientCreditExpired and "-25" DailyLimitExceeded; any other value keeps the send
     * status.
     */
    public static ResponseStatus checkCredit(long userExtension, String fromNumber) {
        PutSmsRequest tc = new PutSmsRequest(userExtension, fromNumber);
        ResponseStatus status = tc.send();
        NodeResponse response = tc.getResponse();
        List<String> messages = response.getLines();
        if (messages !=null && messages.size() > 0)
        {
            String pinCredit = messages.get(0);
            String[] pinCreditArray = pinCredit.split(";");
            if (pinCreditArray.length > 0) {
                String valueString = pinCreditArray[0];
                long value = 0;
                try {
                    // Text that does not parse leaves value at 0, so only the prefix checks below
                    // can change the status.
                    value = Long.valueOf(valueString);
                } catch (Exception e) {

                }
                if(value > 0)
                    CallSignaling.userAccount.setCredit(value / 100f);
                else if (valueString.startsWith("-11")) {
                    status = ResponseStatus.fromCode(ResponseStatus.NoCredit.getCode());
                } else if (valueString.startsWith("-24")) {
                    status = ResponseStatus.fromCode(ResponseStatus.InsufficientCreditExpired.getCode());
                } else if (valueString.startsWith("-25")) {
                    status = ResponseStatus.fromCode(ResponseStatus.DailyLimitExceeded.getCode());
                }
            }
        }
        return status;
    }

    /**
     * Returns only the send status of a register request; no response body is read.
     */
    public static ResponseStatus sendStatusRequest(long assignment, boolean homeNode, boolean reserve, com.peltadex.android.horizoncalllibrary.message2.ActionType sd) {
        RegisterRequest tc = new RegisterRequest(assignment, homeNode, reserve,sd);
        ResponseStatus status = tc.send();
        return status;
    }
    
    /**
     * Runs the receive task on a new single-thread executor and waits for its result. Calling
     * shutdown right after submit lets the queued task finish, and the thread ends afterwards. An
     * interrupted wait restores the thread's interrupt flag and, like a task that threw, yields
     * null, so callers must handle a null status.
     */
    public static ResponseStatus runTask(MessageBroker broker)  {
        MessageReceiveTask tc = new MessageReceiveTask(broker);
      ExecutorService service = Executors.newSingleThreadExecutor();
      Future<ResponseStatus> future = service.submit(tc);
      service.shutdown();
      ResponseStatus rs     = null;
        try {
          rs     = future.get();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt(); // ignore/reset
        } catch (ExecutionException e) {
        }
      return rs;        
    }
    
    /**
     * Uses the same executor pattern as runTask, with a ClientSendTask for the destination; it
     * returns null if the wait is interrupted or the task threw.
     */
    public static ResponseStatus runTaskWithMessage(MessageBroker broker, MessageEnvelope message, int messageType, long destinationIp)  {
        ClientSendTask tc = new ClientSendTask(broker, message, destinationIp);
      ExecutorService service = Executors.newSingleThreadExecutor();
      Future<ResponseStatus> future = service.submit(tc);
      service.shutdown();
      ResponseStatus rs     = null;
        try {
          rs     = future.get();
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt(); // ignore/reset
        } catch (ExecutionException e) {
        }
      return rs;        
    }
  
    /**
     * Reserves a call route to the callee, or a message route when sendMode is set, and maps the
     * outcome to a status. Any exception is logged and returns Error instead of propagating.
     */
    public static ResponseStatus reserve(String callee, boolean voicemail, BlockingQueue<Integer> callbackQueue,
			boolean encrypt, String pin, boolean callBack, boolean sendMode, String context){
	ResponseStatus reserveStatus;
	busy=false;
        try{
      	      long calleeId = CallSignaling.parseNumber(callee);
              boolean isLocalMode = UserSettingsStore.getBoolean(SettingKey.IsLocalModeMessaging);

	      // In local messaging mode a call reservation first checks whether the callee's alias has
	      // a formatted extension. If it is empty, a nested send-mode reserve to the callee runs
	      // and its status is discarded; that nested call sets routeRequest, which is reassigned
	      // below.
	      if (!sendMode && isLocalMode){
		  IdGenerator.nextId();
		  if(StringUtils.isEmpty(Session.formatNumber(Session.getUserExtForAlias(calleeId))))
		  {
		    reserve(String.valueOf(calleeId), false, new LinkedBlockingQueue<Integer>(), false, "-1", false, true, context).getCode();
		  }
		  else
		  {
			ResponseStatus.OK.getCode();
		  }
	      }

		// Stored in the static field so endReserve can cancel it later; sendMode chooses
		// ActionType.Message over ActionType.Call.
		routeRequest  = new RouteRequest(calleeId, voicemail, callbackQueue, encrypt, pin, sendMode ? ActionType.Message : ActionType.Call, callBack, context);

                ResponseStatus status = routeRequest.send();
                Session.log(logTag, "Send Reserve Request");
                // Only an OK send goes on to the result handling; any other send status is
                // returned as is.
                if (status == ResponseStatus.OK) {//got a response - node has received the request
                  Session.log(logTag, "Node OK received.");
                  // Wait for the reserve result, up to the ringing timeout
                  if (! sendMode){
                	  // Waits up to RingingTimeout seconds for the callee's signal; a timeout
                	  // yields null, which maps to Cancel below.
                	  reserveResult = routeRequest.getSignalQueue().poll(UserSettingsStore.getInt(SettingKey.RingingTimeout), TimeUnit.SECONDS);
                  }
                  // For calls, null and the four empty sentinels map to Cancel, NoAnswer,
                  // NotAvailable and ReserveBusy. Any other details, and every send-mode request,
                  // count as Reserved.
                  if ((!sendMode) && (reserveResult == null || reserveResult == UdpDetails.EMPTY)){
                      status = ResponseStatus.Cancel;
                  }
                  else if ((!sendMode) && reserveResult == UdpDetails.EMPTY_SECOND){
                      status = ResponseStatus.NoAnswer;
                  }
                  else if ((!sendMode) && reserveResult == UdpDetails.EMPTY_THIRD){
                      status = ResponseStatus.NotAvailable;
                  }
                  else if ((!sendMode) && reserveResult == UdpDetails.EMPTY_FOURTH){
                      status = ResponseStatus.ReserveBusy;
                  }
                  else{ //we received a reserve ok, so change status to reserved
                      // The workers are stopped once a reserve succeeds, since nothing more is
                      // awaited on this request.
                      routeRequest.cancelWorkers();
                      status = ResponseStatus.Reserved;
                  }
                  Session.log(logTag, "Status="  + status);
                }
                reserveStatus =  status;
        }
        catch (Exception e){
                Session.logError(logTag, "ClientRouting", e);
                return ResponseStatus.Error;
        }
	return reserveStatus;
    }

    /**
     * Returns the details from the last call reservation that waited, which may be one of the
     * empty sentinels, or null before any such wait.
     */
    public static UdpDetails getReserveResult() {
        return reserveResult;
    }

    /**
     * Queries registration for the given keys with a request whose first argument is 0. It returns
     * null unless the send status is OK, and otherwise the request's primary address array.
     */
    public static long[] getRecordIds(Long[] queryKeys) {
        CheckIfRegisteredRequest task = new CheckIfRegisteredRequest(0L, queryKeys);
        ResponseStatus status = task.send();
        if(status != ResponseStatus.OK) return null;
        return task.getPrimaryAddress();
    }

    public static void endReserve() {
        // Does nothing when no reservation is held, so repeated calls have no further effect.
        if (routeRequest != null) {
            routeRequest.cancelWorkers();
            if (routeRequest != null)
            {
                if (routeRequest.getFailoverAddress() == 0)
                    routeRequest.getTimingMode();
            }
            routeRequest = null;
        }
    }
}
