/*
 * Runs one Web Client session over two HTTP queues. sendMessage posts JSON to the app-to-web
 * queue; startMessageQueueListener and startHeartbeats each start a daemon thread, one reading the
 * web-to-app queue and one sending heartbeats. The threads share the volatile connected flag and
 * the lastReceived time. Any received message refreshes lastReceived, and the heartbeat thread
 * stops the session when it grows stale. stop or a Logout clears connected, after which posts fail
 * and both loops end at their next check. Received messages are dispatched by kind in handle,
 * which posts UI work to the main looper.
 */
package com.peltadex.android.horizoncalllibrary.cloud;

import android.content.Intent;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.peltadex.android.horizoncalllibrary.support.CallUtils;
import com.peltadex.android.horizoncalllibrary.message.IdGenerator;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.chat.PhoneConversationSource;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Conversation;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.DataMessage;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.Initialise;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.JsonConverter;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.TypingOrSeen;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.db.DbMessage;
import com.peltadex.android.horizoncalllibrary.db.MessageRecord;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;
import com.peltadex.android.horizoncalllibrary.layout.ScanQrCodeActvity;
import com.peltadex.android.horizoncalllibrary.listtask.MessageListTask;
import com.peltadex.android.horizoncalllibrary.message.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The session with one Web Client: the two queue ids read from its QR code (or push), one the app
 * writes to and one the Web Client writes to. Messages are posted as JSON over HTTP to the queue
 * host held in the ServerIP setting, at /queue/<queue id>, with the message type in a header.
 */
public class WebQueueClient {

    private static final String logTag = WebQueueClient.class.getName();

    private final String appToWebQueueId;
    private final String webToAppQueueId;
    /**
     * Starts true, and no shown code sets it back, so a stopped client stays stopped. It is
     * volatile so the listener and heartbeat threads see stop() without locking.
     */
    private volatile boolean connected = true;

    // Both sides send a heartbeat this often; three missed ones end the session.
    private static final long heartbeatMillis = 30000;
    /**
     * Set at construction, so the silence window is counted from then until the first message
     * arrives. The listener thread writes it and the heartbeat thread reads it.
     */
    private volatile long lastReceived = System.currentTimeMillis();

    public WebQueueClient(String appToWebQueueId, String webToAppQueueId) {
        this.appToWebQueueId = appToWebQueueId;
        this.webToAppQueueId = webToAppQueueId;
    }

    public String getAppToWebQueueId() {
        return appToWebQueueId;
    }

    /**
     * Returns the same queue as getAppToWebQueueId under another name.
     */
    public String getPhoneToWebQueueId() {
        return appToWebQueueId;
    }

    public String getWebToPhoneQueueId() {
        return webToAppQueueId;
    }

    /**
     * The Web Client knows this session by the queue the app writes to (Initialise.id).
     */
    public String getSessionId() {
        return appToWebQueueId;
    }

    /**
     * Posts one message to the app-to-web queue; any failure, a closed session or a reply other
     * than 2xx throws WebQueueException.
     */
    public void sendMessage(final String messageType, final String json) throws WebQueueException {
        // Off the main thread, the post runs inline on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(messageType, json);
            return;
        }
        // Android refuses network on the main thread (the logout dialog, the QR code's result and
        // an upload's result send from there): the post runs on a thread of its own, waited for
        FutureTask<Void> posting = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() throws WebQueueException {
                post(messageType, json);
                return null;
            }
        });
        // A fresh thread is made for each main-thread send. get() below keeps the caller waiting
        // until the post ends, which the connection's 10 s timeouts bound.
        new Thread(posting, "WebQueueSend").start();
        try {
            posting.get();
        } catch (ExecutionException e) {
            // A WebQueueException thrown in post is rethrown unchanged; anything else, such as a
            // runtime error, is wrapped with the message type.
            throw e.getCause() instanceof WebQueueException ? (WebQueueException) e.getCause()
                    : new WebQueueException("Unable to send " + messageType, e.getCause());
        } catch (InterruptedException e) {
            // The posting thread is not stopped by this interrupt and may still deliver the
            // message.
            throw new WebQueueException("Interrupted sending " + messageType, e);
        }
    }

    private void post(String messageType, String json) throws WebQueueException {
        // Checked on every post, so a send after stop() fails before any network work.
        if (!connected) {
            throw new WebQueueException("Web Client session closed");
        }
        HttpURLConnection connection = null;
        try {
            // The host is read from the ServerIP setting on every post, so a changed setting takes
            // effect with the next message.
            URL url = new URL("http://" + UserSettingsStore.getString(SettingKey.ServerIP) + "/queue/" + appToWebQueueId);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("MessageType", messageType);
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // getResponseCode completes the request; the reply body is never read.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                // This exception is not an IOException, so it passes the catch below unchanged;
                // finally still disconnects.
                throw new WebQueueException("Web Client queue " + appToWebQueueId + " refused " + messageType + ": HTTP " + status);
            }
        } catch (IOException e) {
            throw new WebQueueException("Unable to send " + messageType + " to Web Client queue " + appToWebQueueId, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public void handleError(String message) {
        // Only logs; it neither stops the session nor rethrows.
        Session.logError(logTag, "Web Client queue " + appToWebQueueId + ": " + message);
    }

    /**
     * Reads the web-to-app queue on its own thread until the session ends; anything the Web Client
     * sends counts as its heartbeat.
     */
    public void startMessageQueueListener() {
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                // connected is checked between reads, so after stop() the thread ends once its
                // current read returns, which can take up to the 30 s read timeout.
                while (connected) {
                    try {
                        if (!receiveMessage()) {
                            // No message means any status but 200; the loop waits 1 s before
                            // asking again.
                            Thread.sleep(1000);
                        }
                    } catch (IOException e) {
                        handleError("read failed: " + e.getMessage());
                        // After an I/O failure the loop waits a full heartbeat interval; an
                        // interrupt during that wait ends the thread.
                        if (!pause(heartbeatMillis)) return;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "WebQueueListener");
        // Daemon, so this thread does not keep the JVM alive.
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Takes one message from the web-to-app queue; false when the queue had none.
     */
    private boolean receiveMessage() throws IOException {
        URL url = new URL("http://" + UserSettingsStore.getString(SettingKey.ServerIP) + "/queue/" + webToAppQueueId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            // The read timeout equals one heartbeat interval, 30 000 ms. A read that times out
            // throws SocketTimeoutException, an IOException, which the listener handles with a
            // pause.
            connection.setReadTimeout((int) heartbeatMillis);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Set as soon as a 200 arrives and before the body is read, so even an unparseable
            // message counts as a heartbeat.
            lastReceived = System.currentTimeMillis();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            // Reads until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
            String json = read.toString("UTF-8");
            // the kind travels in the JSON (MessageBase.webMessageType), else in the header
            String messageType = connection.getHeaderField("MessageType");
            try {
                // A body that is not valid JSON makes parseString throw; the catch below handles
                // it.
                JsonElement body = JsonParser.parseString(json);
                // For example, a body {"webMessageType":"Logout"} is handled as a Logout whatever
                // the header says. With neither the field nor the header, messageType is null and
                // handle ignores the message.
                if (body.isJsonObject() && body.getAsJsonObject().has("webMessageType")) {
                    messageType = body.getAsJsonObject().get("webMessageType").getAsString();
                }
                handle(messageType, json);
            } catch (RuntimeException e) {
                // Failures while handling, such as a non-numeric queue id given to Long.parseLong,
                // are logged, and the message still counts as taken.
                handleError("unable to handle " + messageType + ": " + e);
            }
            // true makes the listener ask again at once, without sleeping.
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * An 8 KiB read buffer, used only by receiveMessage on the listener thread and reused for
     * every read.
     */
    private final byte[] buffer = new byte[8192];

    /**
     * Acts on one message from the Web Client: a Logout ends the session; a DataMessage is sent as
     * the app's own chat message to the contact its fromUserExt names (as the app names the contact
     * in the DataMessages it writes) and a TypingOrSeen goes to its contactExt as the chat screen's
     * indicator does; an Initialisation or a Conversation is answered with the phone's data, as
     * the app writes it when the QR code is read.
     */
    private void handle(String messageType, String json) {
        // A new converter, and so a new Gson, is made for each message.
        JsonConverter converter = new JsonConverter();
        if (WebMessageType.Logout.name().equals(messageType)) {
            Session.logInfo(logTag, "Web Client queue " + webToAppQueueId + " logged out");
            // as the push that ends a session (instruction 73): the app lets the session go and
            // the settings tab stops showing it
            stop();
            // Clears the app's session only if it is still this client, so a newer session is left
            // in place.
            if (MessagesActivity.getWebQueueClient() == this) {
                MessagesActivity.setWebClientSession(null);
            }
            UserSettingsStore.getContext().sendBroadcast(new Intent("com.horizon-app.refreshSettings"));
        } else if (WebMessageType.DataMessage.name().equals(messageType)) {
            final DataMessage message = converter.fromJson(json, DataMessage.class);
            // Posted to the main looper, so the send runs on the UI thread after handle has
            // returned; the listener does not wait for it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MessagesActivity.sendNewMessage(message.getFromUserExt(), message.getId(), 0,
                            message.getData(), message.getType().getCode(), "", false, false);
                }
            });
        } else if (WebMessageType.TypingOrSeen.name().equals(messageType)) {
            final TypingOrSeen typingOrSeen = converter.fromJson(json, TypingOrSeen.class);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // numbered as MessagesActivity.sendNewMessage numbers the Web Client's contacts
                    MessageRecord item = new DbMessage("00" + typingOrSeen.getContactExt(), 1, "", MessageType.TypingOrSeen.getCode(),
                            CallUtils.formatUtcTimestamp(GregorianCalendar.getInstance()), 5, true, "", "",
                            IdGenerator.nextId(), 0L, false, null, 0);
                    MessageListTask task = new MessageListTask(MainActivity.instance, 0L, item, item.getMessageId(), false, 0);
                    // A null isTyping counts as not typing.
                    task.setTyping(Boolean.TRUE.equals(typingOrSeen.getIsTyping()));
                    task.executeSafely(new Void[0]);
                }
            });
        } else if (WebMessageType.Initialisation.name().equals(messageType)) {
            // The numeric form of the app-to-web queue id serves as the session id. A non-numeric
            // id throws NumberFormatException, which receiveMessage logs.
            Initialise initialisation = ScanQrCodeActvity.readInitialisation(UserSettingsStore.getContext(), Long.parseLong(appToWebQueueId));
            // Goes through send, so a failed reply is logged and the listener keeps reading.
            send("Initialisation", converter.toJson(initialisation));
        } else if (WebMessageType.Conversation.name().equals(messageType)) {
            Conversation asked = converter.fromJson(json, Conversation.class);
            // Reads every chat and replies for each one whose id matches the request; no match
            // sends nothing.
            for (Conversation conversation : new PhoneConversationSource(UserSettingsStore.getContext().getContentResolver()).getConversations()) {
                if (conversation.getId() == asked.getId()) {
                    // Stamped with the same numeric queue id that the Initialisation reply uses.
                    conversation.setSessionId(Long.parseLong(appToWebQueueId));
                    send("Conversation", converter.toJson(conversation));
                }
            }
        }
    }

    private void send(String messageType, String json) {
        try {
            sendMessage(messageType, json);
        } catch (WebQueueException e) {
            // Swallows the failure after logging it, because handle's callers cannot take a
            // checked exception.
            handleError(e.getMessage());
        }
    }

    /**
     * Posts a heartbeat to the Web Client every interval, and ends the session when the Web Client
     * has sent nothing for three intervals.
     */
    public void startHeartbeats() {
        Thread heartbeats = new Thread(new Runnable() {
            @Override
            public void run() {
                // pause comes first, so the first heartbeat goes out one interval after start;
                // connected is checked after each pause.
                while (pause(heartbeatMillis) && connected) {
                    // More than 3 × 30 000 = 90 000 ms since lastReceived stops the session. With
                    // nothing received since construction, the checks at about 30 s and 60 s pass,
                    // and the check at about 90 s or 120 s ends it.
                    if (System.currentTimeMillis() - lastReceived > 3 * heartbeatMillis) {
                        handleError("no heartbeat from the Web Client, closing the session");
                        stop();
                        return;
                    }
                    try {
                        // An empty JSON object, with the kind only in the header. A failed
                        // heartbeat is logged and the loop goes on.
                        sendMessage("Heartbeat", "{}");
                    } catch (WebQueueException e) {
                        handleError(e.getMessage());
                    }
                }
            }
        }, "WebQueueHeartbeats");
        heartbeats.setDaemon(true);
        heartbeats.start();
    }

    /**
     * Returns false when interrupted. sleep clears the interrupt flag when it throws, so callers
     * treat false as the only signal to end.
     */
    private static boolean pause(long millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * True until the session is stopped.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Ends the session; later sends throw WebQueueException.
     */
    public void stop() {
        // Only clears the flag. The threads end at their next check, and a post already under way
        // completes.
        connected = false;
    }
}
