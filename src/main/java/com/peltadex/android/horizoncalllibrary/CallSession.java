/*
 * Holds the mutable state of one call. This covers the remote number and port, direction and
 * status text, and flags such as running, paused, muted, ringing and finished. It also covers
 * counters and indexes for buffering, and reusable byte arrays for received, encoded and decoded
 * audio. Instances come only from create, and every other member is a plain getter or setter, so
 * the code driving the call decides which values change together. The array getters return the
 * session's own arrays, so writes through them change the session's buffers.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.layout.StreamProfile;

import java.net.DatagramPacket;

/**
 * Is used to maintain active call session data
 */
public class CallSession {
    private int frameIndex;
    /**
     * Stays 0 until setLastPacketTime is first called, so 0 marks that no packet time has been
     * recorded.
     */
    private long lastPacketTime;
    /**
     * Null until setPacket is called. This class only stores the DatagramPacket and never reads
     * from it.
     */
    private DatagramPacket packet;
    private int writeIndex = 0;
    /**
     * the Active Call Session data buffer level
     */
    private int bufferLevel = 0;
    private int jitterCount = 0;
    /**
     * Starts at 18 and can be replaced through setFrameSize.
     */
    private int frameSize = 18;
    /**
     * Computed once at construction from the starting frameSize, 18 * 5 = 90. setFrameSize does
     * not recompute it, so a caller that changes the frame size must also call setMaxBufferSize.
     */
    private int maxBufferSize = frameSize * 5;
    /**
     * Taken from the wall clock in milliseconds when the object is built, and replaceable through
     * setStartTime.
     */
    private long startTime = System.currentTimeMillis();
    private boolean running = false;
    /**
     * Final, so one 1600-byte array serves the whole session. Each read into it overwrites what
     * the previous read left there.
     */
    private final byte[] receiveBuffer = new byte[1600];
    private int pendingCount = 0;
    private boolean paused = false;
    private boolean muted = false;
    private int sampleCount = 0;
    /**
     * A 320-byte scratch array, the same length as encodedFrame, handed out as-is by getPcmFrame.
     */
    private byte[] pcmFrame = new byte[320];
    /**
     * A 32766-byte array handed out as-is by getBigBuffer.
     */
    private byte[] bigBuffer = new byte[32766];
    private int playIndex = 0;
    private byte[] encodedFrame = new byte[320];
    /**
     * Has 18 rows, each sized from CallConstants.frameSize as it stands when the session is built
     * (229 by default). Because that field is non-final, a change to it only affects sessions
     * built afterwards.
     */
    private byte[][] frames = new byte[18] [CallConstants.frameSize];
    /**
     * Starts as the literal "Busy", the same text as CallConstants.busyText, until setStatus
     * replaces it.
     */
    private String status = "Busy";
    /**
     * The constructor also sets this to false, so a new session never starts finished.
     */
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
    /**
     * Taken from the same clock as startTime at construction, but the two are read and changed
     * independently.
     */
    private long createdAt = System.currentTimeMillis();
    /**
     * the number of the remote party
     */
    private String remoteNumber;
    /**
     * The remote party's port number
     */
    private int port;
    /**
     * Has no declared default; the constructor sets it to false.
     */
    private boolean ringing;
    /**
     * Comes in through create and can be replaced later. It is stored exactly as given, including
     * null.
     */
    private StreamProfile streamProfile;
    /**
     * the number of bytes of the send buffer to be sent
     */
    private int payloadLength = 0;
    private boolean keepAliveSent = false;

    /**
     * Private, so sessions are made only through create. Number, port, direction and profile
     * arrive here, and every other field keeps its declared default.
     */
    private CallSession(String remoteNumber, int port, boolean outgoing, StreamProfile streamProfile) {
        this.remoteNumber = remoteNumber;
        this.port = port;
        this.finished = false;
        this.ringing = false;
        this.outgoing = outgoing;
        this.streamProfile = streamProfile;
    }

    /**
     * Forwards its arguments unchanged to the private constructor; each call returns a new,
     * independent session.
     */
    public static CallSession create(String remoteNumber, int port, boolean outgoing, StreamProfile streamProfile) {
        return new CallSession(remoteNumber, port, outgoing, streamProfile);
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

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setStreamProfile(StreamProfile streamProfile) {
        this.streamProfile = streamProfile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setPacket(DatagramPacket datagramPacket) {
        this.packet = datagramPacket;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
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
     * @param retries the retries to set
     */
    public void setRetries(int retries) {
        this.retries = retries;
    }

    /**
     * sets the time last packet has been received from the remote party
     *
     * @param lastPacketTime time of the last packet received from the remote party
     */
    public void setLastPacketTime(long lastPacketTime) {
        this.lastPacketTime = lastPacketTime;
    }

    public void setRemoteNumber(String remoteNumber) {
        this.remoteNumber = remoteNumber;
    }

    public void setOutgoing(boolean outgoing) {
        this.outgoing = outgoing;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setRinging(boolean ringing) {
        this.ringing = ringing;
    }

    public boolean isSilent() {
        return this.silent;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isOutgoing() {
        return this.outgoing;
    }

    public int getRetries() {
        return this.retries;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setWriteIndex(int writeIndex) {
        this.writeIndex = writeIndex;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isRinging() {
        return this.ringing;
    }

    public StreamProfile getStreamProfile() {
        return this.streamProfile;
    }

    public void setBufferLevel(int bufferLevel) {
        this.bufferLevel = bufferLevel;
    }

    public String getStatus() {
        return this.status;
    }

    public void setJitterCount(int jitterCount) {
        this.jitterCount = jitterCount;
    }

    /**
     * Changes only frameSize. maxBufferSize and the row length of frames keep their old values.
     */
    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public DatagramPacket getPacket() {
        return this.packet;
    }

    /**
     * Sets the limit directly, with no check against frameSize.
     */
    public void setMaxBufferSize(int maxBufferSize) {
        this.maxBufferSize = maxBufferSize;
    }

    public String getRemoteNumber() {
        return this.remoteNumber;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getPort() {
        return this.port;
    }

    public int getSampleCount() {
        return this.sampleCount;
    }

    /**
     * Returns the session's own array rather than a copy, so every caller shares its contents.
     */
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

    /**
     * Returns the two-dimensional array itself. Each row is a separate array that callers fill in
     * place.
     */
    public byte[][] getFrames() {
        return this.frames;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * Returns the final 1600-byte array itself, so every reader of this session fills the same
     * buffer.
     */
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

    public void setPayloadLength(int payloadLength) {
        this.payloadLength = payloadLength;
    }

    public boolean isKeepAliveSent() {
        return this.keepAliveSent;
    }

    public void setKeepAliveSent(boolean keepAliveSent) {
        this.keepAliveSent = keepAliveSent;
    }
}
