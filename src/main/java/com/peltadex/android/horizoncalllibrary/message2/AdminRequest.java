/*
 * Builds the byte form of an admin message in three variants that differ only in how many string
 * parameters follow the request code. Each constructor turns its strings into parameter arrays and
 * reads the sender's extension, terminal ID, billing ID, two GPS floats and PINs from
 * UserSettingsStore. It hands all of this to Request, which lays out, encodes and signs the frame.
 * The finished frame is stored in the inherited bytes field during construction, and getBytes
 * returns that same array afterwards.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.SettingKey;
import com.peltadex.android.horizoncalllibrary.UserSettingsStore;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps the data into a admin request.
 */
public class AdminRequest extends EncodedMessage  {

    /**
     * Constructor for an admin request with one parameter.
     * @param key         key for hashing the message
     * @param requestType the type of the request
     */
    public AdminRequest(byte[] key, RequestType requestType) {
        // convert the params into a byte array
        byte[][] params = new byte[1][];
        // The code string becomes the first parameter, using the platform default charset. Setting
        // little-endian order does not change these bytes, since array() returns the wrapped array
        // itself. For ToggleVoicemailBoxEnabled this is the three bytes of "111".
        params[0] = ByteBuffer.wrap(requestType.getCode().getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();

        // create the request
        Request r = new Request(key, MessageType.Admin, 0L, 0,
                (byte) 1, params, new byte[0], false,
                UserSettingsStore.getLong(SettingKey.UserExt),
                UserSettingsStore.getString(SettingKey.TerminalID),
                UserSettingsStore.getLong(SettingKey.BillingID),
                UserSettingsStore.getFloat(SettingKey.GPSLatitude),
                UserSettingsStore.getFloat(SettingKey.GPSLongitude),
                UserSettingsStore.getLong(SettingKey.TerminalPin1),
                UserSettingsStore.getLong(SettingKey.TerminalPin2),
                UserSettingsStore.getLong(SettingKey.TerminalPin3),
                UserSettingsStore.getLong(SettingKey.UserPIN));

        // Request sizes and fills a single array. With one three-byte parameter the frame is 92
        // bytes: 12 header, 55 fixed fields, a 2-byte length and the 3 parameter bytes, then 20
        // reserved bytes that receive the keyed hash.
        bytes = r.getPayload();
    }

    /**
     * Constructor for an admin request with two parameters.
     * @param key         key for hashing the message
     * @param requestType the type of the request
     * @param requestData the request data in string format
     */
    public AdminRequest(byte[] key, RequestType requestType, String requestData) {
        // convert the params into a byte array
        byte[][] params = new byte[2][];
        params[0] = ByteBuffer.wrap(requestType.getCode().getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();
        // requestData is encoded as its own parameter. A null string throws NullPointerException
        // here, before any settings are read.
        params[1] = ByteBuffer.wrap(requestData.getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();

        // create the request
        Request r = new Request(key, MessageType.Admin, 0L, 0,
                (byte) 2, params, new byte[0], false,
                UserSettingsStore.getLong(SettingKey.UserExt),
                UserSettingsStore.getString(SettingKey.TerminalID),
                UserSettingsStore.getLong(SettingKey.BillingID),
                UserSettingsStore.getFloat(SettingKey.GPSLatitude),
                UserSettingsStore.getFloat(SettingKey.GPSLongitude),
                UserSettingsStore.getLong(SettingKey.TerminalPin1),
                UserSettingsStore.getLong(SettingKey.TerminalPin2),
                UserSettingsStore.getLong(SettingKey.TerminalPin3),
                UserSettingsStore.getLong(SettingKey.UserPIN));

        bytes = r.getPayload();
    }

    /**
     * Constructor for an admin request with three parameters.
     * @param key         key for hashing the message
     * @param requestType the type of the request
     * @param requestData the request data in string format
     * @param affectedMember the affected member's user ext
     */
    public AdminRequest(byte[] key, RequestType requestType, String requestData, String affectedMember) {
        // convert the params into a byte array
        byte[][] params = new byte[3][];
        params[0] = ByteBuffer.wrap(requestType.getCode().getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();
        params[1] = ByteBuffer.wrap(requestData.getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();
        // The third parameter carries the affected member's extension as text bytes, not as a
        // binary long.
        params[2] = ByteBuffer.wrap(affectedMember.getBytes())
                .order(ByteOrder.LITTLE_ENDIAN).array();

        // create the request
        Request r = new Request(key, MessageType.Admin, 0L, 0,
                (byte) 3, params, new byte[0], false,
                UserSettingsStore.getLong(SettingKey.UserExt),
                UserSettingsStore.getString(SettingKey.TerminalID),
                UserSettingsStore.getLong(SettingKey.BillingID),
                UserSettingsStore.getFloat(SettingKey.GPSLatitude),
                UserSettingsStore.getFloat(SettingKey.GPSLongitude),
                UserSettingsStore.getLong(SettingKey.TerminalPin1),
                UserSettingsStore.getLong(SettingKey.TerminalPin2),
                UserSettingsStore.getLong(SettingKey.TerminalPin3),
                UserSettingsStore.getLong(SettingKey.UserPIN));

        bytes = r.getPayload();
    }
    /**
     * Returns the frame built in the constructor rather than a copy, so changing the returned
     * array changes this message.
     */
    @Override
    public byte[] getBytes() {
        return bytes;
    }
}
