/*
 * Plain group-management notice. The text passed in is the display text, and getPreview returns
 * null, so there is no preview.
 */
package com.peltadex.android.horizoncalllibrary.message;

public class GroupManagementMessage extends DisplayMessage
{
    protected String text;

    public GroupManagementMessage(String mime, String text)
    {
        super(mime);
        this.text = text;
    }

    public byte getType()
    {
        return MessageType.GroupManagement.getCode();
    }

    @Override
    public String getPreview()
    {
        return null;
    }

    public String getDisplayText()
    {
        return toString();
    }

    public String toString()
    {
        return this.text;
    }
}
