package com.peltadex.android.horizoncalllibrary.cloud;

import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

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

    public void send(String messageType, String json) throws WebQueueException {
        sendMessage(messageType, json);
    }

    public void handleError(String message) {
        Session.logError(logTag, "Web Client queue " + appToWebQueueId + ": " + message);
    }

    public void reportError(String message) {
        handleError(message);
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

    public void disconnect() {
        stop();
    }
}
