/*
 * Builds the 12-byte header that opens every request frame: four fixed marker bytes, a fixed int
 * and short, then the size of what follows. Equality and hashing cover both the bytes and the
 * instruction field.
 */
package com.peltadex.android.horizoncalllibrary.message2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MiniHeaderV2 {

    /**
     * instruction is not written into the header bytes; it only takes part in equals, hashCode and
     * toString.
     */
    public byte instruction;
    /**
     * Byte array holding miniheader.
     */
    public byte[] bytes = new byte[12];

    /**
     * Creates a mini header for a message of the given size.
     */
    public MiniHeaderV2(short messageSize) {

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // marker bytes of encoded messages
        buffer.put((byte) -116);
        buffer.put((byte) -98);
        buffer.put((byte) -114);
        buffer.put((byte) -98);
        buffer.putInt(0x02030E01);
        buffer.putShort((short) 4);
        // messageSize counts the bytes after this header, and Request allocates messageSize plus
        // 12 for the whole frame. It is written last, little-endian, in bytes 10 and 11.
        buffer.putShort(messageSize);

    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (this == o) {
            equals = true;
        } else if (o != null && getClass() == o.getClass()) {
            MiniHeaderV2 that = (MiniHeaderV2) o;
            equals = Arrays.equals(bytes, that.bytes);
            equals = equals && instruction == that.instruction;
        }
        return equals;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(bytes) + 31;
        result = 31 * result + (int) instruction;
        return result;
    }

    @Override
    public String toString() {
        return "MiniHeader_v2 [data=" + Arrays.toString(bytes)
                + ", instruction=" + instruction + "]";
    }

}
