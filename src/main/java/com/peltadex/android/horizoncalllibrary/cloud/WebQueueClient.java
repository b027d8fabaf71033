package com.peltadex.android.horizoncalllibrary.cloud;

import android.content.Intent;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.cloud.dao.messages.WebMessageType;
import com.peltadex.android.horizoncalllibrary.layout.MessagesActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The session with one Web Client: the two queue ids read from its QR code (or push), one the app
 * writes to and one the Web Client writes to. Messages are posted as JSON over HTTP to the queue
 * host held in the ServerIP setting, at /queue/<queue id>, with the message type in a header.
 */
public class WebQueueClient {

    private static final String logTag = WebQueueClient.class.getName();

    private final String appToWebQueueId;
    private final String webToAppQueueId;
    private volatile boolean connected = true;

    // Both sides send a heartbeat this often; three missed ones end the session.
    private static final long heartbeatMillis = 30000;
    private volatile long lastReceived = System.currentTimeMillis();

    public WebQueueClient(String appToWebQueueId, String webToAppQueueId) {
        this.appToWebQueueId = appToWebQueueId;
        this.webToAppQueueId = webToAppQueueId;
    }

    public String getAppToWebQueueId() {
        return appToWebQueueId;
    }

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
    public void sendMessage(String messageType, String json) throws WebQueueException {
        if (!connected) {
            throw new WebQueueException("Web Client session closed");
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL("http://" + UserSettingsStore.getString2(SettingKey.ServerIP) + "/queue/" + appToWebQueueId);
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
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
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
        Session.logError(logTag, "Web Client queue " + appToWebQueueId + ": " + message);
    }

    /**
     * Reads the web-to-app queue on its own thread until the session ends. A Logout from the Web
     * Client ends the session; anything it sends counts as its heartbeat.
     */
    public void startMessageQueueListener2() {
        Thread listener = new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected) {
                    try {
                        if (!receiveMessage()) {
                            Thread.sleep(1000);
                        }
                    } catch (IOException e) {
                        handleError("read failed: " + e.getMessage());
                        if (!pause(heartbeatMillis)) return;
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "WebQueueListener");
        listener.setDaemon(true);
        listener.start();
    }

    /**
     * Takes one message from the web-to-app queue; false when the queue had none.
     */
    private boolean receiveMessage() throws IOException {
        URL url = new URL("http://" + UserSettingsStore.getString2(SettingKey.ServerIP) + "/queue/" + webToAppQueueId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout((int) heartbeatMillis);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            lastReceived = System.currentTimeMillis();
            String messageType = connection.getHeaderField("MessageType");
            if (WebMessageType.Logout.name().equals(messageType)) {
                Session.logInfo(logTag, "Web Client queue " + webToAppQueueId + " logged out");
                // as the push that ends a session (instruction 73): the app lets the session go and
                // the settings tab stops showing it
                stop();
                if (MessagesActivity.getWebQueueClient() == this) {
                    MessagesActivity.setWebClientSession(null);
                }
                UserSettingsStore.getContext().sendBroadcast(new Intent("com.horizon-app.refreshSettings"));
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts a heartbeat to the Web Client every interval, and ends the session when the Web Client
     * has sent nothing for three intervals.
     */
    public void startHeartbeats2() {
        Thread heartbeats = new Thread(new Runnable() {
            @Override
            public void run() {
                while (pause(heartbeatMillis) && connected) {
                    if (System.currentTimeMillis() - lastReceived > 3 * heartbeatMillis) {
                        handleError("no heartbeat from the Web Client, closing the session");
                        stop();
                        return;
                    }
                    try {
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
        connected = false;
    }
}
