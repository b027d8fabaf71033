/*
 * Declares read-only accessors for a VoIP server address, TCP and UDP ports, call and caller
 * identifiers, and quality and role values.
 */
package com.peltadex.android.horizoncalllibrary.message2;

public interface TransferInfo {
    public String getVoipServer();

    public short getTcpPort();

    public short getUdpPort();

    public byte getCallIndex();

    public long getConversationId();

    public byte getCallerIdType();

    public long getCallerId();

    public byte getQuality();

    public long getNumberDialled();

    public byte getCallRole();

    public long getUserId();
}
