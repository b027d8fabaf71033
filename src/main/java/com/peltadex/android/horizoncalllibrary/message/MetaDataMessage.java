/*
 * Message carrying a metadata payload. Preview and display text are both the payload's string
 * form, made by concatenating it onto an empty string, so a null payload reads "null" rather than
 * throwing.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class MetaDataMessage extends DisplayMessage {
    protected MetaDataPayload metaData;
    protected String label;

    public MetaDataMessage(String mime, MetaDataPayload metaData, String label) {
        super(mime);
        this.metaData = metaData;
        this.label = label;
    }

    public byte getType() {
        return MessageType.MetaData.getCode();
    }

    @Override
    public String getPreview() {
        // E.g. a null payload gives "null" here instead of a NullPointerException.
        return "" + this.metaData;
    }

    public String getDisplayText() {
        return toString();
    }

    public MetaDataPayload getMetaData() {
        return this.metaData;
    }

    public String toString() {
        return "" + this.metaData;
    }
}
