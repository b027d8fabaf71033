/*
 * Holds the details of a message broker for one conversation: user extension, broker terminal,
 * conversation id and TCP port. It can be built from those values or from the JSON that toJson
 * writes, using the keys userExt, brokerTerminal, conversationId and tcpPort. Equality and hashing
 * use all four fields, and toString returns the JSON form.
 */
package com.peltadex.android.horizoncalllibrary.message;

import com.peltadex.android.horizoncalllibrary.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBroker
{
    private static final String TAG = MessageBroker.class.getName();

    // user extension
    private final long userExt;
    /**
     * Held as a signed short, so ports above 32767 appear negative here.
     */
    private final short tcpPort;

    // messaging terminal of the broker
    private final String brokerTerminal;

    // id of this conversation
    private final long conversationId;

    /**
     * Message broker constructor
     *
     * @param userExt        user extension identifier
     * @param brokerTerminal broker terminal
     * @param conversationId conversation identifier
     * @param tcpPort        tcp port of the message broker
     */
    public MessageBroker(long userExt, String brokerTerminal, long conversationId, short tcpPort)
    {
        this.userExt = userExt;
        this.brokerTerminal = brokerTerminal;
        this.conversationId = conversationId;
        this.tcpPort = tcpPort;
    }

    /**
     * Message broker constructor
     *
     * @param jsonDetails details of message broker
     */
    public MessageBroker(String jsonDetails)
    {
        // Locals are used because each final field may be assigned only once. Both the try and the
        // catch set the locals, and a single assignment of each field follows.
        long userExt, conversationId;
        String brokerTerminal;
        short tcpPort;
        try
        {
            JSONObject json = new JSONObject(jsonDetails);
            userExt = json.getLong("userExt");
            brokerTerminal = json.getString("brokerTerminal");
            conversationId = json.getLong("conversationId");
            // The int is narrowed to short; e.g. 40000 becomes -25536, and toJson later writes
            // -25536.
            tcpPort = (short) json.getInt("tcpPort");
        }
        catch (JSONException e)
        {
            Session.logError(TAG, "JSONException parsing message broker details", e);
            // Any parse failure, including a missing key, is logged and leaves zeros and an empty
            // terminal instead of throwing. Callers can only tell by those values.
            userExt = 0;
            brokerTerminal = "";
            conversationId = 0;
            tcpPort = 0;
        }

        this.userExt = userExt;
        this.brokerTerminal = brokerTerminal;
        this.conversationId = conversationId;
        this.tcpPort = tcpPort;
    }

    /**
     * Return a structured json details string.
     *
     * @return the json details string
     */
    public String toJson()
    {
        JSONObject json = new JSONObject();
        try
        {
            json.put("userExt", userExt);
            json.put("brokerTerminal", brokerTerminal);
            json.put("conversationId", conversationId);
            json.put("tcpPort", tcpPort);

        }
        catch (JSONException e)
        {
            // On failure the JSON built so far is still returned, which may lack later keys.
            Session.logError(TAG, "JSONException constructing message broker json details string", e);
        }

        return json.toString();
    }

    public long getUserExt()
    {
        return userExt;
    }

    public String getBrokerTerminal()
    {
        return brokerTerminal;
    }

    public long getConversationId()
    {
        return conversationId;
    }

    public short getTcpPort()
    {
        return tcpPort;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        MessageBroker that = (MessageBroker) o;

        if (conversationId != that.conversationId)
        {
            return false;
        }
        if (tcpPort != that.tcpPort)
        {
            return false;
        }
        if (userExt != that.userExt)
        {
            return false;
        }
        // The terminal is compared null-safely: null equals only null.
        return brokerTerminal != null ? brokerTerminal.equals(that.brokerTerminal) : that.brokerTerminal == null;

    }

    @Override
    public int hashCode()
    {
        // Each long is folded to an int by XORing its high and low 32 bits, then mixed with the
        // multiplier 31.
        int result = (int) (userExt ^ (userExt >>> 32));
        result = 31 * result + (brokerTerminal != null ? brokerTerminal.hashCode() : 0);
        result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
        // The short is sign-extended, so a negative port adds a negative value.
        result = 31 * result + (int) tcpPort;
        return result;
    }

    @Override
    public String toString()
    {
        return this.toJson();
    }
}
