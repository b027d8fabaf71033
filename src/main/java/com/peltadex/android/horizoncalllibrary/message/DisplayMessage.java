/*
 * Subclasses supply the type code, the text forms and the preview. The base keeps body, sender and
 * status, with setters for sender and status and getters for all three.
 */
package com.peltadex.android.horizoncalllibrary.message;

/**
 * Base of the displayable message kinds; body holds the value passed to the constructor, and
 * subclasses pass the mime string as body.
 */
public abstract class DisplayMessage
{
    /**
     * A MessageType code, as EncryptedMessage returns MessageType.Encrypted.getCode().
     */
    public abstract byte getType();

    /**
     * Set only by the constructor and never changed here afterwards.
     */
    protected String body = null;

    /**
     * Null until setSender is called.
     */
    protected String sender = null;

    /**
     * Stays -1 until setStatus is called, so -1 means no status has been set.
     */
    protected int status = -1;

    protected DisplayMessage(String body)
    {
        this.body = body;
    }

    public abstract String toString();

    public abstract String getDisplayText();

    public abstract String getPreview();

    public void setStatus(int status)
    {
        this.status = status;
    }

    /**
     * @param sender the sender to set
     */
    public void setSender(String sender)
    {
        this.sender = sender;
    }

    /**
     * @return the body
     */
    public String getBody()
    {
        return body;
    }

    /**
     * @return the sender
     */
    public String getSender()
    {
        return sender;
    }

    /**
     * @return the status
     */
    public int getStatus()
    {
        return status;
    }

}
