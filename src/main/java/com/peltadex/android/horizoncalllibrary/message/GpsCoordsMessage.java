/*
 * Message for a GPS location field. The preview is the field's full toString, while the display
 * text is its label, so the two can differ.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class GpsCoordsMessage extends DisplayMessage {
    protected GpsCoordsField location;

    public GpsCoordsMessage(String mime, GpsCoordsField location) {
        super(mime);
        this.location = location;
    }

    public byte getType() {
        return MessageType.GpsCoords.getCode();
    }

    public String getPreview() {
        return location.toString();
    }

    public String getDisplayText() {
        return toString();
    }

    public String toString() {
        return location.getLabel();
    }
}
