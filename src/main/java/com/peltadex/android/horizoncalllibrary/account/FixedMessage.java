/*
 * Packs fixed-size little-endian byte records. The constructor writes a header, id, name and time
 * into the instance's own 32-byte buffer. The static serialize fills a caller's 40-byte array
 * field by field, turning each big-endian long into little-endian through reverseBytes. The static
 * fields are shared by every instance and call, and serialize reads magic, reserved and status
 * from them.
 */
package com.peltadex.android.horizoncalllibrary.account;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Fixed 32-byte message: 6-byte header, 8-byte id, 10 name bytes, 8-byte time, all little-endian.
 */
public class FixedMessage {
    /**
     * serialize writes these four bytes in reverse order at the start of each record.
     */
    public static byte[] magic = new byte[]{(byte) 158, (byte) 142, (byte) 158, (byte) 140};

    public static boolean debug = false;

    public static byte protocolVersion = 1;
    public static byte encodingType = 4;
    public static byte typeCode = 1;
    public static byte reserved = 0;

    public static long lastId = 0L;
    public static long lastTime = 0L;
    public static long timeout = 10L;

    public byte[] nameBytes = new byte[10];

    public boolean sent = false;

    public byte[] buffer = new byte[32];
    public MiniHeader header;
    public String statusText = "NOT_READ__";

    public final byte channel = 1;
    public long time;
    public long id;

    /**
     * This value is shared by all callers and added to the command byte in serialize, so changing
     * it changes every later record.
     */
    public static byte status = 0;

    public FixedMessage(int command, long id, String fromAddr, long time) {
        // wrap shares the field's array, so every put below fills this.buffer directly.
        ByteBuffer buffer = ByteBuffer.wrap(this.buffer);

        // The order must be set before the first putLong, because ByteBuffer is big-endian by
        // default.
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        this.header = new MiniHeader(command);
        this.id = id;
        // The name must encode to exactly 10 bytes to fit; longer overflows the buffer, shorter
        // shifts the time.
        this.nameBytes = fromAddr.getBytes();
        this.time = time;

        // The put order fixes the layout: header first, then id, name and time, each at the
        // position where the previous one ended.
        buffer.put(this.header.data);
        buffer.putLong(this.id);
        buffer.put(this.nameBytes);
        buffer.putLong(this.time);
    }

    /**
     * Writes a 40-byte record into data: magic reversed, reserved, status plus command, then id,
     * name and amount as little-endian longs.
     */
    public static void serialize(byte[] data, byte command, long id, String username, long time, BigDecimal weiDecimal) {
        // data must be at least 40 bytes long, since indexes up to 39 are written; a shorter array
        // throws ArrayIndexOutOfBoundsException partway through.
        data[0] = magic[3];
        data[1] = magic[2];
        data[2] = magic[1];
        data[3] = magic[0];

        data[4] = reserved;
        // Adds without masking, so the byte wraps if the sum passes 127.
        data[5] = (byte) (status + command);

        // allocate gives a big-endian buffer, and the absolute putLong at 0 fills all 8 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / 8);
        buffer.putLong(0, id);
        // Reversing the big-endian bytes gives little-endian, e.g. id 1 puts 0x01 at data[6].
        byte[] idBytes = reverseBytes(buffer.array());
        data[6] = idBytes[0];
        data[7] = idBytes[1];
        data[8] = idBytes[2];
        data[9] = idBytes[3];
        data[10] = idBytes[4];
        data[11] = idBytes[5];
        data[12] = idBytes[6];
        data[13] = idBytes[7];

        // Throws if the username has fewer than 10 bytes; extra bytes are dropped.
        System.arraycopy(username.getBytes(), 0, data, 14, 10);

        ByteBuffer buffer2 = ByteBuffer.allocate(Long.SIZE / 8);
        buffer2.putLong(0, time);
        // Time uses the same conversion as id and lands in bytes 24 to 31.
        byte[] timeBytes = reverseBytes(buffer2.array());
        data[24] = timeBytes[0];
        data[25] = timeBytes[1];
        data[26] = timeBytes[2];
        data[27] = timeBytes[3];
        data[28] = timeBytes[4];
        data[29] = timeBytes[5];
        data[30] = timeBytes[6];
        data[31] = timeBytes[7];

        ByteBuffer buffer3 = ByteBuffer.allocate(Long.SIZE / 8);
        // longValue drops any fraction and wraps amounts beyond the long range.
        buffer3.putLong(0, weiDecimal.longValue());
        // The amount uses the same conversion and fills bytes 32 to 39.
        byte[] weiBytes = reverseBytes(buffer3.array());
        data[32] = weiBytes[0];
        data[33] = weiBytes[1];
        data[34] = weiBytes[2];
        data[35] = weiBytes[3];
        data[36] = weiBytes[4];
        data[37] = weiBytes[5];
        data[38] = weiBytes[6];
        data[39] = weiBytes[7];
    }

    /**
     * Reverses the array in place and returns the same array; the middle byte of an odd length
     * stays put.
     */
    public static byte[] reverseBytes(byte[] array) {
        byte[] b = array;

        // Both branches give length / 2 rounded down: length 8 makes 4 swaps, and length 5 makes
        // 2, which leaves index 2 in place.
        int nIterations = b.length % 2 == 0 ? b.length / 2 : (b.length - 1) / 2;
        for (int i = 0; i < nIterations; i += 1) {
            byte swap = b[i];
            b[i] = b[b.length - i - 1];
            b[b.length - i - 1] = swap;
        }
        return b;
    }

}
