/*
 * Value object for a UDP endpoint together with call and reserve-response details. It is built
 * either from an IP string or from raw address bytes that are turned into dotted text. equals and
 * hashCode cover every field, so instances with the same values compare equal and hash alike. Four
 * preset empty instances give callers zeroed placeholders.
 */
package com.peltadex.android.horizoncalllibrary.node;

import com.peltadex.android.horizoncalllibrary.FeatureFlags;

import java.net.InetAddress;

public class UdpDetails {

    private static final String TAG = UdpDetails.class.getName();

    private final int udpPort;
    /**
     * Not final only because the byte-array constructor assigns it in both the try and the catch,
     * which Java's definite-assignment rules forbid for a final field.
     */
    private String udpIp;
    private final byte vCallIndex;
    private final byte cidType;
    private final long conversationId;
    private final boolean startChargingImmediately;
    private final long reserveResponseConversationId;
    private final int reserveResponseTcpPort;
    private final String reserveResponseTerminalId;

    public static final UdpDetails EMPTY = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, true, 0, 0, "");
    public static final UdpDetails EMPTY_SECOND = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, true, 0, 0, "");
    public static final UdpDetails EMPTY_THIRD = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, true, 0, 0, "");
    /**
     * The four presets are built from identical arguments, so equals treats them as equal to one
     * another while == still tells them apart.
     */
    public static final UdpDetails EMPTY_FOURTH = new UdpDetails(0, new byte[4], (byte) 0, (byte) 0, -1, true, 0, 0, "");

    /**
     * Stores udpIp exactly as given, with no parsing or validation.
     */
    public UdpDetails(int udpPort, String udpIp, byte vCallIndex, byte cidType, long conversationId, boolean startChargingImmediately, long reserveResponseConversationId, int reserveResponseTcpPort, String reserveResponseTerminalId) {
        this.udpPort = udpPort;
        this.udpIp = udpIp;
        this.vCallIndex = vCallIndex;
        this.cidType = cidType;
        this.conversationId = conversationId;
        this.startChargingImmediately = startChargingImmediately;
        this.reserveResponseConversationId = reserveResponseConversationId;
        this.reserveResponseTcpPort = reserveResponseTcpPort;
        this.reserveResponseTerminalId = reserveResponseTerminalId;
    }

    public UdpDetails(int udpPort, byte[] udpIpAddress, byte vCallIndex, byte cidType, long conversationId, boolean startChargingImmediately, long reserveResponseConversationId, int reserveResponseTcpPort, String reserveResponseTerminalId) {
        this.udpPort = udpPort;

        try {
            this.udpIp = InetAddress.getByAddress(udpIpAddress).getHostAddress();
        } catch (Exception ex) {
            if (FeatureFlags.enabled) System.out.println(TAG + ":Exception finding host address from " + udpIpAddress);
            this.udpIp = "";
        }

        this.vCallIndex = vCallIndex;
        this.cidType = cidType;
        this.conversationId = conversationId;
        this.startChargingImmediately = startChargingImmediately;
        this.reserveResponseConversationId = reserveResponseConversationId;
        this.reserveResponseTcpPort = reserveResponseTcpPort;
        this.reserveResponseTerminalId = reserveResponseTerminalId;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public String getUdpIp() {
        return udpIp;
    }

    public byte getVCallIndex() {
        return vCallIndex;
    }

    public byte getCidType() {
        return cidType;
    }

    public long getReserveResponseConversationId() {
        return reserveResponseConversationId;
    }

    public int getReserveResponseTcpPort() {
        return reserveResponseTcpPort;
    }

    public String getReserveResponseTerminalId() {
        return reserveResponseTerminalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UdpDetails that = (UdpDetails) o;

        if (udpPort != that.udpPort) return false;
        if (vCallIndex != that.vCallIndex) return false;
        if (cidType != that.cidType) return false;
        if (conversationId != that.conversationId) return false;
        if (startChargingImmediately != that.startChargingImmediately) return false;
        if (reserveResponseConversationId != that.reserveResponseConversationId) return false;
        if (reserveResponseTcpPort != that.reserveResponseTcpPort) return false;
        // Null-safe comparison: two null IPs are equal, while a null and a non-null IP are not.
        if (udpIp != null ? !udpIp.equals(that.udpIp) : that.udpIp != null) return false;
        return reserveResponseTerminalId != null ? reserveResponseTerminalId.equals(that.reserveResponseTerminalId) : that.reserveResponseTerminalId == null;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals with the multiply-by-31 scheme, so equal objects
        // always produce equal hashes.
        int result = udpPort;
        result = 31 * result + (udpIp != null ? udpIp.hashCode() : 0);
        result = 31 * result + (int) vCallIndex;
        result = 31 * result + (int) cidType;
        // Each long folds its two halves together by XOR; for conversationId -1 this gives
        // 0xFFFFFFFF00000000, which casts to 0.
        result = 31 * result + (int) (conversationId ^ (conversationId >>> 32));
        result = 31 * result + (startChargingImmediately ? 1 : 0);
        result = 31 * result + (int) (reserveResponseConversationId ^ (reserveResponseConversationId >>> 32));
        result = 31 * result + reserveResponseTcpPort;
        result = 31 * result + (reserveResponseTerminalId != null ? reserveResponseTerminalId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UdpDetails{" +
                "udpPort=" + udpPort +
                ", udpIp='" + udpIp + '\'' +
                ", vCallIndex=" + vCallIndex +
                ", cidType=" + cidType +
                ", conversationId=" + conversationId +
                ", startChargingImmediately=" + startChargingImmediately +
                ", reserveResponseConversationId=" + reserveResponseConversationId +
                ", reserveResponseTcpPort=" + reserveResponseTcpPort +
                ", reserveResponseTerminalId='" + reserveResponseTerminalId + '\'' +
                '}';
    }
}
