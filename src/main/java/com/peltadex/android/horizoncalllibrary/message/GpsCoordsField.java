/*
 * Decodes the location segment into four fields in a fixed order. A fixed 16-byte header comes
 * first and the label follows; toString rebuilds the semicolon form from the numbers only and
 * leaves the label out.
 */
package com.peltadex.android.horizoncalllibrary.message;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * The GpsCoords segment as DataMessageUploader.gpsCoordsBytes writes it, little-endian: float
 * latitude, float longitude, int32 accuracy, int32 label length, label bytes.
 */
public class GpsCoordsField extends Packet {
    protected float latitude;
    protected float longitude;
    protected int accuracy;
    protected String label;

    public GpsCoordsField(byte[] byteArr) {
        super(MessageType.GpsCoords.getCode(), byteArr);
    }

    protected void parse(byte[] byteArr) {
        ByteBuffer bb = ByteBuffer.wrap(byteArr);
        // Must be set before the first read, since ByteBuffer.wrap starts big-endian.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        latitude = bb.getFloat();
        longitude = bb.getFloat();
        accuracy = bb.getInt();
        // The declared length is capped at the bytes left after the 16-byte header. For a 20-byte
        // segment declaring 10, only 4 label bytes are read; a segment shorter than 16 bytes
        // throws BufferUnderflowException earlier.
        byte[] labelBytes = new byte[Math.min(bb.getInt(), bb.remaining())];
        bb.get(labelBytes);
        label = new String(labelBytes, Charset.forName("UTF-8"));
    }

    public String getLabel() {
        return label;
    }

    /**
     * The location in the form the sender keeps it: latitude;longitude;accuracy.
     */
    public String toString() {
        // For example, latitude 51.5, longitude -0.12 and accuracy 10 give "51.5;-0.12;10".
        return latitude + ";" + longitude + ";" + accuracy;
    }
}
