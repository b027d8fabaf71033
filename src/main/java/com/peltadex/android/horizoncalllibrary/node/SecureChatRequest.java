/*
 * NodeRequest that asks a key server for a secure chat key and builds a SecureChatMessage carrying
 * the chat text, encryption flag and conversation id. The base class calls buildMessage and
 * handleResponseLines. onResponse then either records a key server error as a chat entry and
 * refreshes the messages screen, or stores the response as a display name and hands it to
 * CipherUtils to request the key. Both branches key their Session entries as "00" followed by the
 * request id.
 */
package com.peltadex.android.horizoncalllibrary.node;

import android.app.Activity;

import com.peltadex.android.horizoncalllibrary.CommunicationType;
import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.Session;
import com.peltadex.android.horizoncalllibrary.StringUtils;
import com.peltadex.android.horizoncalllibrary.Strings;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;
import com.peltadex.android.horizoncalllibrary.encryption.CipherUtils;
import com.peltadex.android.horizoncalllibrary.layout.MainActivity;
import com.peltadex.android.horizoncalllibrary.message2.EncodedMessage;
import com.peltadex.android.horizoncalllibrary.message2.MessageType;
import com.peltadex.android.horizoncalllibrary.message2.SecureChatMessage;
import com.peltadex.android.horizoncalllibrary.signaling.CallSignaling;
import com.peltadex.android.horizoncalllibrary.signaling.TcpConnection;

import java.util.List;

public class SecureChatRequest extends NodeRequest {

    /**
     * Shared by all SecureChatRequest instances and separate from the locks of the other request
     * types.
     */
    private static final Object LOCK = new Object();

    protected Activity activity;
    protected boolean encrypted;
    protected final String chatMessage;
    protected final long conversationId;

    /**
     * Key-only form: no message text, not encrypted, and conversation id 0.
     */
    public SecureChatRequest(Activity a, long r) {
        super(r, MessageType.SecureChat, 0);
        activity = a;
        encrypted = false;
        chatMessage = "";
        conversationId = 0;
    }

    public SecureChatRequest(Activity a, long r, boolean e, String m, long conversationId) {
        super(r, MessageType.SecureChat, 0);
        activity = a;
        encrypted = e;
        chatMessage = m;
        this.conversationId = conversationId;
    }

    @Override
    protected CommunicationType getTariff() {
        // Maps the inherited messageType code through CallSignaling, so the tariff follows
        // whatever type the base class holds.
        return CallSignaling.callTypeFromCode(messageType);
    }

    @Override
    protected ResponseStatus transmit(TcpConnection tcpConnection, EncodedMessage message) {
        return ResponseStatus.OK;
    }

    @Override
    protected EncodedMessage buildMessage(byte[] bytes, long requestId, boolean advanced) {
        SecureChatMessage msg = new SecureChatMessage(bytes, this.requestId, encrypted, chatMessage, conversationId);
        return msg;
    }

    @Override
    protected void handleResponseLines(int responseCode, List<String> serverMessages){
        super.handleResponseLines(responseCode, serverMessages);
        // Expects at least one server line; an empty list makes get(0) throw after the base
        // handling has already run.
        Session.logError(super.getLogTag(), serverMessages.get(0));
    }

    @Override
    protected void onResponse(String response) {
        if (StringUtils.isEmpty(response)) {
            // For requestId 42 the entry key is "0042"; the display-name branch below uses the
            // same key.
            Session.createSecureChat("00" + requestId, Strings.keyServerErrorPrefix + " - Key Server Error");
            // Without a MainActivity instance the refresh is skipped, but the error entry stays
            // stored. runOnUiThread moves the refresh onto the UI thread.
            if (MainActivity.instance != null) {
                MainActivity.instance.runOnUiThread(new MessagesRefreshTask(this));
            }
        } else {
            Session.putDisplayName("00" + requestId, response);
            // The user's own extension, read from settings, becomes the key string passed to
            // CipherUtils along with the request id and the server response.
            String key = String.valueOf(UserSettingsStore.getLong(SettingKey.UserExt));
            Session.logError("SecureChat: "+key, "*Request Key -> [redacted]");
            new CipherUtils(key, String.valueOf(requestId), response).requestKey(true);
        }
    }

    @Override
    public Object getLock() {
        return LOCK;
    }
}
