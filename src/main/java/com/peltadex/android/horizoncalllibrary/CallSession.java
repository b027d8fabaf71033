package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.layout.StreamProfile;

import java.net.DatagramPacket;

/**
 * Is used to maintain active call session data
 */
public class CallSession {
    private int frameIndex;
    private long lastPacketTime;
    private DatagramPacket packet;
    private int writeIndex = 0;
    /**
     * the Active Call Session data buffer level
     */
    private int bufferLevel = 0;
    private int jitterCount = 0;
    private int frameSize = 18;
    private int maxBufferSize = frameSize * 5;
    private long startTime = System.currentTimeMillis();
    private boolean running = false;
    private final byte[] receiveBuffer = new byte[1600];
    private int pendingCount = 0;
    private boolean paused = false;
    private boolean muted = false;
    private int sampleCount = 0;
    private byte[] pcmFrame = new byte[320];
    private byte[] bigBuffer = new byte[32766];
    private int playIndex = 0;
    private byte[] encodedFrame = new byte[320];
    private byte[][] frames = new byte[18] [229];
    private String status = "Busy";
    private boolean finished = false;
    private int retries = 0;
    private int errorCount = 0;
    /**
     *  True, the Active Call Session is an outgoing call, otherwise is False
     */
    private boolean outgoing = false;
    /**
     *  The volume of the Active Call Session
     */
    private int volume = 0;
    /**
     *  True, if the Active Call Session is silent, otherwise is False
     */
    private boolean silent = false;
    private long createdAt = System.currentTimeMillis();
    /**
     * the number of the remote party
     */
    private String remoteNumber;
    /**
     * The remote party's port number
     */
    private int port;
    private boolean ringing;
    private StreamProfile screen;
    /**
     * the number of bytes of the send buffer to be sent
     */
    private int payloadLength = 0;
    private boolean keepAliveSent = false;

    private CallSession(String str, int i, boolean z, StreamProfile StreamProfile) {
        this.remoteNumber = str;
        this.port = i;
        this.finished = false;
        this.ringing = false;
        this.outgoing = z;
        this.screen = StreamProfile;
    }

    public static CallSession create(String str, int i, boolean z, StreamProfile streamProfile) {
        return new CallSession(str, i, z, streamProfile);
    }

    /**
     * @return the buffer level
     */
    public int getBufferLevel() {
        return bufferLevel;
    }

    public int getJitterCount() {
        return jitterCount;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public int getMaxBufferSize() {
        return maxBufferSize;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long j) {
        this.createdAt = j;
    }

    public void setVolume(int i) {
        this.volume = i;
    }

    public void setScreen(StreamProfile StreamProfile) {
        this.screen = StreamProfile;
    }

    public void setStatus(String str) {
        this.status = str;
    }

    public void setPacket(DatagramPacket datagramPacket) {
        this.packet = datagramPacket;
    }

    public void setSilent(boolean z) {
        this.silent = z;
    }

    /**
     * @return the volume value of the Active Call Session
     */
    public int getVolume() {
        return volume;
    }

    /**
     * sets the retries counter value
     *
     * @param i the retries to set
     */
    public void setRetries(int i) {
        this.retries = i;
    }

    /**
     * sets the time last packet has been received from the remote party
     *
     * @param l time of the last packet received from the remote party
     */
    public void setLastPacketTime(long l) {
        this.lastPacketTime = l;
    }

    public void setRemoteNumber(String str) {
        this.remoteNumber = str;
    }

    public void setOutgoing(boolean z) {
        this.outgoing = z;
    }

    public void setErrorCount(int i) {
        this.errorCount = i;
    }

    public void setStartTime(long j) {
        this.startTime = j;
    }

    public void setRinging(boolean z) {
        this.ringing = z;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public void setSampleCount(int i) {
        this.sampleCount = i;
    }

    public void setFinished(boolean z) {
        this.finished = z;
    }

    public boolean isOutgoing() {
        return this.outgoing;
    }

    public int getRetries() {
        return this.retries;
    }

    public void setPlayIndex(int i) {
        this.playIndex = i;
    }

    public void setRunning(boolean z) {
        this.running = z;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public void setPendingCount(int i) {
        this.pendingCount = i;
    }

    public void setPaused(boolean z) {
        this.paused = z;
    }

    public void setWriteIndex(int i) {
        this.writeIndex = i;
    }

    public void setMuted(boolean z) {
        this.muted = z;
    }

    public boolean isRinging() {
        return this.ringing;
    }

    public StreamProfile getScreen() {
        return this.screen;
    }

    public void setBufferLevel(int i) {
        this.bufferLevel = i;
    }

    public String getStatus() {
        return this.status;
    }

    public void setJitterCount(int i) {
        this.jitterCount = i;
    }

    public void setFrameSize(int i) {
        this.frameSize = i;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public DatagramPacket getPacket() {
        return this.packet;
    }

    public void setMaxBufferSize(int i) {
        this.maxBufferSize = i;
    }

    public String getRemoteNumber() {
        return this.remoteNumber;
    }

    public void setFrameIndex(int i) {
        this.frameIndex = i;
    }

    public int getPort() {
        return this.port;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    public byte[] getPcmFrame() {
        return this.pcmFrame;
    }

    public byte[] getBigBuffer() {
        return this.bigBuffer;
    }

    public int getPlayIndex() {
        return this.playIndex;
    }

    public byte[] getEncodedFrame() {
        return this.encodedFrame;
    }

    public byte[][] getFrames() {
        return this.frames;
    }

    public boolean isRunning() {
        return this.running;
    }

    public byte[] getReceiveBuffer() {
        return this.receiveBuffer;
    }

    public int getPendingCount() {
        return this.pendingCount;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public boolean isMuted() {
        return this.muted;
    }

    /**
     * @return the Time the last packet has been received from the remote party
     */
    public long getLastPacketTime() {
        return this.lastPacketTime;
    }

    /**
     * @return the write buffer index
     */
    public int getWriteIndex() {
        return this.writeIndex;
    }

    public int getPayloadLength() {
        return this.payloadLength;
    }

    public void setPayloadLength(int i) {
        this.payloadLength = i;
    }

    public boolean isKeepAliveSent() {
        return this.keepAliveSent;
    }

    public void setKeepAliveSent(boolean z) {
        this.keepAliveSent = z;
    }
}
