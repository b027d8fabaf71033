/*
 * UDP sender and receiver for fixed-size frames to one address and port, keeping counters for
 * packets and bytes. Every sent frame raises windowCount; once a non-status frame brings it to
 * windowSize, a status frame carrying the current counters is sent and the window counters are
 * reset. Status frames therefore interleave with data at a steady rate. Received packets raise
 * packetsReceived and packetsSinceReset, which the next status frame reports, and receivedCount,
 * which callers read or overwrite.
 */
package com.peltadex.android.horizoncalllibrary.signaling;

import com.peltadex.android.horizoncalllibrary.account.Opcodes;
import com.peltadex.android.horizoncalllibrary.CallConstants;
import com.peltadex.android.horizoncalllibrary.FeatureFlags;
import com.peltadex.android.horizoncalllibrary.message2.Version;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UdpConnection {
	private static final String logTag = UdpConnection.class.getName();
    private DatagramSocket socket = null;
    private int windowCount = 0;
    private int packetsSinceReset = 0;
    private int receivedCount = 0;
    /**
     * Number of frames counted between status frames; the constructor replaces the default of 20.
     */
    private int windowSize = 20;
    /**
     * Wire size of the last received packet, including 28 header bytes.
     */
    private int lastPacketSize = 0;
    private int bytesSent = 0;

    private int packetsReceived = 0;
    private int packetsSent = 0;
    public int port;
    public InetAddress address;
    
    /**
     * Opens a datagram socket with traffic class 0x01, very large buffer size requests that the OS
     * may cap, and a receive timeout of requestTimeout ms. A socket error leaves socket null, so
     * sendPacket skips the send but still updates its counters; a failed host lookup leaves
     * address null.
     */
    public UdpConnection(String ip, int port, int requestTimeout, int udpWindowSize) {
        this.port = port;
        try {
            socket = new DatagramSocket();
            socket.setTrafficClass(0x01);
            socket.setReceiveBufferSize(2147483646);
            socket.setSendBufferSize(2147483646);
            socket.setSoTimeout(requestTimeout);
        } catch (SocketException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ": Error creating DatagramSocket.");
        	if(FeatureFlags.enabled) System.out.println(logTag + ": UDP");
        	if(FeatureFlags.enabled) e.printStackTrace();
        }
        try {
            address = InetAddress.getByName(ip);
        } catch (Exception e) {
        	
        	if(FeatureFlags.enabled) System.out.println(logTag + ":UDP");
        	if(FeatureFlags.enabled) e.printStackTrace();
        }
        windowSize = udpWindowSize;
    }
    
    // This is a control packet
    private void sendStatusPacket(Version version, int assignment){
        // Little-endian layout: opcode byte, major int, minor int, patch as one byte, build int
        // and revision int, 18 bytes in all. The rest of the frame stays zero, and frameSize must
        // be at least 18.
        byte[] data = new byte[CallConstants.frameSize];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)Opcodes.TwoHundredFortyNine); // Byte
        buffer.putInt(version.getMajor());
        buffer.putInt(version.getMinor());
        buffer.put((byte)version.getPatch()); // Byte
        buffer.putInt(version.getBuild());
        buffer.putInt(version.getRevision());

        // The counters are reset before the send so the status frame itself starts the next window
        // at 1.
        windowCount = 0;
        packetsSinceReset = 0;
        sendPacket(data, data.length, true, assignment);
    }
    
    private void sendStatusIfWindowFull(int assignment) {
    	// With windowSize 20, the 20th data frame triggers this: major carries 20, build the sent
    	// total including that frame, and patch the assignment truncated to its low byte. After
    	// the reset and the status send, 19 more data frames trigger the next status frame.
    	if(windowCount >= windowSize) {        		
    		Version statusData = new Version();
    		statusData.setMajor(windowCount);
    		statusData.setMinor(packetsSinceReset);
    		statusData.setPatch(assignment);
    		statusData.setBuild(packetsSent);
    		statusData.setRevision(packetsReceived);
        	sendStatusPacket(statusData, assignment);
        }
    }
    
    public int getPacketsReceived() {
    	return packetsReceived;
    }

    public void setReceivedCount(int receivedCount) {
    	this.receivedCount = receivedCount;
    }

    // This is a control packet
    public void sendCommand(int opcode, int assignment) {
    	byte[] data = new byte[CallConstants.frameSize];
    	// Only the opcode byte is set; the rest of the frame is zero.
    	data[0] = (byte)opcode;

    	// These three opcodes go out as status frames: they count toward the window but never
    	// trigger a status frame themselves.
    	if (opcode == Opcodes.TwoHundredFiftyFive || opcode== Opcodes.TwoHundredFiftyFour || opcode==24)
    	{
        	sendPacket(data, data.length, true, assignment);
    	}
    	else
    	{
        	sendPacket(data, data.length, false, assignment);
    	}
    }

    public void sendPosition(long remoteUserId, long encodersLeft, float encodersRight, int assignment) {
        // Little-endian layout: opcode byte, remoteUserId long, encodersLeft long and
        // encodersRight float, 21 bytes. It is sent as a data frame, so it can trigger a status
        // frame.
        byte[] data = new byte[CallConstants.frameSize];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)Opcodes.TwoHundredFiftyFive); // Byte - opcode
        buffer.putLong(remoteUserId);
        buffer.putLong(encodersLeft);
        buffer.putFloat(encodersRight);
        sendPacket(data, data.length, false, assignment);
        
        	if(FeatureFlags.enabled) System.out.println(logTag + ": " + Opcodes.TwoHundredFiftyFive + "|" + remoteUserId + "|" + encodersLeft + "|" + encodersRight);
        }

    public void sendPacket(byte[] data, int length, boolean isStatusPacket, int assignment) {
        try {
            // The counters below change only if the send raises no exception; send errors are
            // logged and not rethrown.
            DatagramPacket packet = new DatagramPacket(data, length, address, port);            
            if (socket != null) { socket.send(packet); }
    		// Add 28 bytes for the UDP Header and IP data.
    		bytesSent+=(length + 28);
            packetsSent++;
            windowCount++;
            // Status frames skip the window check so one status frame cannot trigger another.
            if(!isStatusPacket){
            	sendStatusIfWindowFull(assignment);        	
            }
        } catch (SocketException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ":SendPacket()");
        	if(FeatureFlags.enabled) e.printStackTrace();
        } catch (IOException e) {
        	if(FeatureFlags.enabled) System.out.println(logTag + ":SendPacket()");
        	if(FeatureFlags.enabled) e.printStackTrace();
        }
    }

    public int getPacketsSent() {
        return packetsSent;
    }

    /**
     * Waits up to the socket timeout for one datagram in a new buffer of bufferSize bytes; a
     * longer datagram is cut to that size. Returns null on a timeout or I/O error, leaving the
     * counters untouched.
     */
    public DatagramPacket receivePacket(int bufferSize) {
        DatagramPacket packet;
        try {
            byte[] data = new byte[bufferSize];
            packet = new DatagramPacket(data, data.length);                
            socket.receive(packet);
            lastPacketSize = packet.getLength() + 28; // 28 for UDP Header and IP data
            packetsReceived++;            
            packetsSinceReset++;
            receivedCount++;
        } catch(SocketTimeoutException e) {
        	packet = null;
        } catch (IOException e) {        	
        	if(FeatureFlags.enabled) System.out.println(logTag + ":RecievePacket()");
        	if(FeatureFlags.enabled) e.printStackTrace();
            packet = null;
        }
        return packet;
    }

    public int getReceivedCount() {
    	return receivedCount;
    }

    /**
     * Disconnects only if the socket was connected to a peer, then closes it if still open, so
     * repeated calls do nothing more.
     */
    public void close() {
        if (socket != null) {
            if (socket.isConnected()) {
            	if(FeatureFlags.enabled) System.out.println(logTag + ":Socket was connected. Disconnecting.");
                socket.disconnect();
            }
            if (!socket.isClosed()) {
                socket.close();
            }
        }
    }
}
