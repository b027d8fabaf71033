/*
 * Lays out a complete request frame in one array. The frame holds the mini header, a fixed block
 * of type, name, billing, extension, position and counters, the parameter list, an optional data
 * block, and finally a keyed hash over everything before it. The long constructor does all the
 * work; the short one sends a body with no parameters. Parameter bytes are scrambled with
 * PayloadDecoder before being copied in.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.account.Digests;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Request {
    private static final String logTag = Request.class.getName();
    protected static byte defaultType = 0;
    /**
     * With defaultType at 0 this is an empty outer array, so the short constructor writes a
     * parameter count of 0.
     */
    protected static byte[][] emptyParams = new byte[defaultType][defaultType];
    public MiniHeaderV2 miniHeader;
    public long userExt;
    public long billingId;
    public byte[] nameBytes = new byte[10];
    private byte[] payload;


    public Request(byte[] md5Key, MessageType requestType, long serialNumber, int state, byte type, byte[][] params, byte[] data, boolean hasBeenReRouted,
                   long userExt, String name, long billingId, float longitude, float latitude,
                   long terminalPIN1, long terminalPIN2, long terminalPIN3, long userPIN) {

        int typeInt = requestType.getCode();// message type

        if (hasBeenReRouted)
            typeInt = typeInt | MessageType.ReroutedFlag.getCode();

        short[] lengths = buildLengths(params, type);

        int paramData = 0;
        for (int i = 0; i < lengths.length; i++) {
            paramData += lengths[i];
        }

        // 55 covers the fixed fields from the type int through the parameter count byte. The extra
        // 8 and 4+8 add up to the 20 bytes left at the end for the hash. One three-byte parameter
        // and no data gives 75 + 3 + 2 + 0 = 80.
        short payloadSize = 55; // size of message
        payloadSize += 8;
        payloadSize += 4 + 8;
        // The size is a short, so a body over 32767 bytes makes it wrap, after which the frame
        // cannot be allocated or filled correctly.
        short messageSize = (short) (payloadSize + paramData + (lengths.length * 2) + data.length);

        // mini header.
        miniHeader = new MiniHeaderV2(messageSize);

        // size of message + 12 bytes.
        setPayload(new byte[messageSize + 12]);

        // convert the miniheader and message to a byte array.
        ByteBuffer byteBuffer = ByteBuffer.wrap(getPayload());
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // The name is cut or zero-padded to exactly 10 bytes in the default charset.
        nameBytes = Arrays.copyOf(name.getBytes(), nameBytes.length);

        this.billingId = billingId;
        this.userExt = userExt;

        // put the payload into the bytes array.
        byteBuffer.put(miniHeader.bytes);
        byteBuffer.putInt(typeInt);/// 4 bytes
        byteBuffer.put(nameBytes);
        byteBuffer.putLong(billingId);
        byteBuffer.putLong(userExt);
        byteBuffer.putFloat(longitude);
        byteBuffer.putFloat(latitude);
        byteBuffer.putShort((short) 1);
        byteBuffer.putShort((short) 1);

        byteBuffer.putLong(serialNumber);
        byteBuffer.putInt(state);
        byteBuffer.put(type);

        if (type > 0) {
            for (int i = 0; i < type; i++) {
                byteBuffer.putShort(lengths[i]);
                if (lengths[i] > 0) {
                    PayloadDecoder decoder = new PayloadDecoder();
                    // encode changes params[i] in place, so callers' arrays hold scrambled bytes
                    // afterwards. A null entry has length 0 and is skipped.
                    byteBuffer.put(decoder.encode(params[i]));
                }
            }
        }

        if (data.length > 0)
            byteBuffer.put(data);

        // the hash is computed over the start of the payload, keyed with the
        // given key and PINs, and appended to the payload.
        byte[] b = new byte[messageSize + 12 - 20];
        // Copies everything except the last 20 bytes, that is the header and body, to be hashed;
        // for the 92-byte example that is 72 bytes.
        for (int i = 0; i < b.length; i++)
            b[i] = getPayload()[i];

        byte[] hash;
        try {
            hash = hash(md5Key, b, terminalPIN1, terminalPIN2, terminalPIN3, userPIN);
            byteBuffer.put(hash);
        } catch (NoSuchAlgorithmException e) {
            // Without the algorithm the last 20 bytes stay zero, and the frame is still kept as
            // the payload.
            if (FeatureFlags.enabled)
                System.out.println(logTag + ": No Algo?");
        }
    }


    public Request(byte[] md5Key, MessageType requestType, long serialNumber, byte[] bodyData, boolean hasBeenReRouted,
                   long userExt, String name, long billingId, float longitude, float latitude,
                   long terminalPIN1, long terminalPIN2, long terminalPIN3, long userPIN) {

        this(md5Key, requestType, serialNumber, 0, defaultType, emptyParams, bodyData, hasBeenReRouted,
                userExt, name, billingId, longitude, latitude,
                terminalPIN1, terminalPIN2, terminalPIN3, userPIN);

    }

    private short[] buildLengths(byte[][] params, int typeInt) {

        short[] result = new short[typeInt];
        for (int i = 0; i < typeInt; i++) {
            if (params[i] == null) {
                result[i] = 0;

            } else {
                result[i] = (short) params[i].length;
            }
        }
        return result;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }

    protected byte[] hash(byte[] key, byte[] payload, long terminalPin1, long terminalPin2, long terminalPin3, long userPin) throws NoSuchAlgorithmException {
        return Digests.hashKeyed(payload, key, terminalPin1, terminalPin2, terminalPin3, userPin);
    }
}
