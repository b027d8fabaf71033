/*
 * Text message with email-style fields. The email-from field goes to the parent and serves as the
 * preview and prefix, the subject field is the suffix, and the text element is the display text.
 * The from-name field takes part only in equality and hashing. Two instances are equal when all
 * four fields are equal, with null matching null, and hashCode mixes the same four fields so equal
 * messages hash alike.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class ExtendedTextMessage extends DisplayMessage {
    private final EmailFromField prefix;
    private final EmailSubjectField suffix;
    private final TextElement text;
    private final FromNameField extra;

    public ExtendedTextMessage(EmailFromField prefix, EmailSubjectField suffix, TextElement text, FromNameField extra) {
        // prefix must be non-null: its toString runs before the field is even set, so a null
        // prefix throws NullPointerException.
        super(prefix.toString());
        this.prefix = prefix;
        this.suffix = suffix;
        this.text = text;
        this.extra = extra;
    }

    public byte getType() {
        return MessageType.Text.getCode();
    }

    public String getPreview() {
        return prefix.toString();
    }

    public String getDisplayText() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ExtendedTextMessage that = (ExtendedTextMessage) o;

        if (extra == null) {
            if (that.extra != null) {
                return false;
            }
        } else if (!extra.equals(that.extra)) {
            return false;
        }
        if (text == null) {
            if (that.text != null) {
                return false;
            }
        } else if (!text.equals(that.text)) {
            return false;
        }
        if (prefix == null) {
            if (that.prefix != null) {
                return false;
            }
        } else if (!prefix.equals(that.prefix)) {
            return false;
        }
        if (suffix == null) {
            return that.suffix == null;
        } else
            return suffix.equals(that.suffix);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same field order as equals; each field's hash enters a multiply-by-31 chain and
        // a null field adds 0. Keep this in step with equals when fields change.
        result = prime * result + ((extra == null) ? 0 : extra.hashCode());
        result = prime * result + ((text == null) ? 0 : text.hashCode());
        result = prime * result + ((prefix == null) ? 0 : prefix.hashCode());
        result = prime * result + ((suffix == null) ? 0 : suffix.hashCode());
        return result;
    }

    public String getPrefix() {
        return this.prefix.toString();
    }

    public String getSuffix() {
        // Unlike equals, this calls the suffix without a null check.
        return this.suffix.toString();
    }

    public String toString() {
        return this.text.toString();
    }
}
