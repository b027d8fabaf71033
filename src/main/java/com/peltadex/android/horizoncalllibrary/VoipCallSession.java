/*
 * Runs one voice call over UDP. runCallLoop builds the shared static CallSession and a
 * UdpConnection and sends an init packet. It then repeats receive, microphone read, Speex encode,
 * playback and send until the session finishes or the listener goes inactive. Incoming datagrams
 * are sorted by length into meta packets (hang-up, hold, busy, credit, and control statistics that
 * drive adaptive quality) and voice packets; voice packets fill an 18-slot jitter ring that is
 * played back five 320-byte frames per slot. Outgoing voice can carry a length-prefixed video
 * frame, and combined incoming datagrams are split, with the video going to the static mediaQueue.
 * Hold, resume and rejoin are driven by flags the loop checks each pass, and optional recording
 * queues frames to background tasks.
 */
package com.peltadex.android.horizoncalllibrary;

import com.peltadex.android.horizoncalllibrary.account.Opcodes;
import com.peltadex.android.horizoncalllibrary.signaling.UdpConnection;
import com.peltadex.android.horizoncalllibrary.layout.StreamProfile;
import com.peltadex.android.horizoncalllibrary.node.HostResolver;
import com.peltadex.android.horizoncalllibrary.node.RejoinSender;
import com.peltadex.android.horizoncalllibrary.support.ElapsedTimer;
import com.peltadex.android.horizoncalllibrary.support.Speex;

import java.io.File;
import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * All voice-related functionality for the call.
 */
public class VoipCallSession {

    /**
     * Static lock shared by every instance; it serializes the lazy build of recordPath in
     * getRecordPath so concurrent first calls build the path only once.
     */
    private static final Object fileLock = new Object();
    private final CallRole role;
    private String basePath = "";  //path of voice and video messages
    private final boolean recordingSupported;
    private final ByteStream listener;
    /**
     * Static, so every instance shares the session last created by runCallLoop.
     * processOutgoingAudio, sendVoicePacket, encodeAndSend, receiveAndProcess and
     * sendPendingAddress all dereference it, so none of them may run before runCallLoop has
     * assigned it.
     */
    private static CallSession callState;
    private final Speex speex;
    private final boolean rejoinAllowed;
    private final boolean outgoing;
    private long sessionId;
    private int port;
    private String hostAddress;
    /**
     * Static queue of frame lists. sendVoicePacket polls one list per send, merges its first
     * buffer into the voice datagram and sends the rest separately. It clears the backlog when
     * more than 10 lists are waiting, and while only keep-alives are being sent.
     */
    public final static ConcurrentLinkedQueue<List<ByteBuffer>> videoFrames = new ConcurrentLinkedQueue<List<ByteBuffer>>();
    private int quality;
    /**
     * First byte of the two-byte init packet; the value -1 makes sendInitPacket send nothing.
     */
    private byte initByte = 0;
    private UdpConnection transport;
    private int bufferDepth;
    private boolean connectedViaWifi;
    private boolean appToAppCall;
    private boolean qualityChanged = false;
    private boolean firstPacketReceived = false;
    /**
     * Receive-loss percentages from control packets: one entry per received control packet plus
     * one per control packet inferred lost, with negative losses stored as 0.
     */
    private final ArrayList<Float> lossHistory;
    private final boolean qualityAdaptive;
    private final boolean lossTracking;
    /**
     * Percentage that a control packet's receive loss must exceed to count toward lowering quality
     * in processMetaPacket.
     */
    private final int lossThreshold;
    private boolean videoInterleaved;
    private boolean echoCancelEnabled;
    private boolean onHold;
    private boolean resumePending;
    protected boolean rejoinRequested;
    private boolean encryptedTransport;
    private boolean useAlternateInit;
    private String destination;
    private boolean encryptionEnabled;
    private String serverHost;
    /**
     * Started when a receive returns nothing and reset by any received datagram; once it reports
     * elapsed, the call is marked CallDropped.
     */
    private ElapsedTimer dropTimer = new ElapsedTimer(30000);
    /**
     * Playback frames for recording, filled by recordAudioFrame and drained by the
     * PlayerRecordingTask it starts.
     */
    ConcurrentLinkedQueue<ByteBuffer> audioQueue;
    /**
     * Microphone frames for recording, filled by recordMicFrame and drained by the
     * MicRecordingTask it starts.
     */
    ConcurrentLinkedQueue<ByteBuffer> videoQueue;
    /**
     * Static queue that receives the video parts splitVideoPayload cuts out of incoming datagrams,
     * plus an empty marker buffer ahead of frames that start with the 0, 0, -1, -40 pattern.
     */
    public static final ConcurrentLinkedQueue<ByteBuffer> mediaQueue = new ConcurrentLinkedQueue<ByteBuffer>();

    /**
     * Builds a codec-less instance. speex is null, so hasCodec is false and quality changes are
     * skipped; the two recording queues and the transport stay unassigned.
     */
    private VoipCallSession() {
        basePath = "";
        recordingSupported = false;
        listener = null;
        silenceFrame = new byte[320];
        speex = null;
        outgoing = false;
        role = CallRole.Caller;
        rejoinAllowed = true;
        sessionId = 0;
        port = 0;
        hostAddress = "";
        quality = 2;
        initByte = 0;
        bufferDepth = 0;
        connectedViaWifi = true;
        appToAppCall = true;
        lossHistory = new ArrayList<Float>();
        qualityAdaptive = true;
        lossTracking = true;
        lossThreshold = 0;
        videoInterleaved = false;
        echoCancelEnabled = false;
        onHold = false;
        resumePending = false;
        rejoinRequested = false;
        encryptedTransport = false;
    }

    /**
     * Takes every call setting up front. sessionId, port and hostAddress start empty and must be
     * set through their setters before rejoinCall uses them; destination, callPort, serverHost and
     * networkInfo must be set before runCallLoop.
     */
    public VoipCallSession(String basePath, boolean recordingSupported, ByteStream listener, boolean rejoinAllowed, boolean outgoing, CallRole callingRole,
            int quality, byte initByte, int bufferDepth, boolean useOldInit, boolean qualityAdaptive, boolean lossTracking,  int lossThreshold,
            boolean videoInterleaved, boolean echoCancelEnabled, boolean rejoinRequested, boolean encryptedTransport) {
        this.basePath = basePath;
        this.recordingSupported = recordingSupported;
        this.audioQueue = new ConcurrentLinkedQueue<ByteBuffer>();
        this.videoQueue =   new ConcurrentLinkedQueue<ByteBuffer>();
        this.listener = listener;
        // Zero-filled 320-byte frame, written to the listener and recorded whenever no received
        // audio is being played.
        silenceFrame = new byte[320];

        for(int i = 0; i < silenceFrame.length; i++){
            silenceFrame[i] = 0;
        }

        // Codec owned by this session; configureCodec initializes it and releaseCodec releases it.
        this.speex = new Speex();

        this.rejoinAllowed = rejoinAllowed;
        this.outgoing = outgoing;
        this.role = callingRole;
        this.rejoining = false;
        this.sessionId = 0;
        this.port = 0;
        this.hostAddress = "";
        this.quality = quality;
        this.initByte = initByte;
        this.bufferDepth = bufferDepth;
        // useOldInit forces the zero flag byte in sendInitPacket regardless of role.
        this.useAlternateInit = useOldInit;

        this.lossHistory = new ArrayList<Float>();
        this.qualityAdaptive = qualityAdaptive;
        this.lossTracking = lossTracking;
        this.lossThreshold = lossThreshold;
        this.videoInterleaved = videoInterleaved;
        this.echoCancelEnabled = echoCancelEnabled;
        this.onHold = false;
        this.resumePending = false;
        this.rejoinRequested = rejoinRequested;

        this.encryptedTransport = encryptedTransport;
    }

    /**
     * Formats to minute resolution in the default locale and zone, so two recordings for the same
     * number started within the same minute get the same name.
     */
    private static String formatTimestamp(Calendar calendar) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(calendar.getTime());
    }

    /**
     * Widens a byte to 0..255, so (byte)-1 becomes 255 and high meta codes compare correctly
     * against the Opcodes values.
     */
    private int unsignedByte(byte value) {
        return value & 0xFF;
    }

    void sendInitForState(CallSession session) {
        // Resends the init packet with the currently stored init byte and quality.
        sendInitPacket(initByte, quality);
    }

    /**
     * Sets the initialization byte sent on the first packet.
     * @param initByte the value of the init byte.
     */
    public void setInitByte(byte initByte) {
        this.initByte = initByte;
    }

    public void sendInitPacket(byte initByte, int quality2) {
        // An init byte of -1 suppresses the packet entirely.
        if(initByte != -1) {
            byte[] initBuffer;
            // The second byte is 0 for an outgoing call in the Caller role or when
            // useAlternateInit is set, and 1 otherwise; the first byte is always the init byte.
            if((outgoing && role == CallRole.Caller) || useAlternateInit) {
                initBuffer = new byte[2];
                initBuffer[0] = initByte;
                initBuffer[1] = 0;
                if(FeatureFlags.enabled) {
                    System.out.println(": Sending Init Packet: { " + initBuffer[0] + ", " + initBuffer[1] + " }");
                }
            } else {
                initBuffer = new byte[2];
                initBuffer[0] = initByte;
                initBuffer[1] = 1;
                if(FeatureFlags.enabled) {
                    System.out.println(": Sending Init Packet: { " + initBuffer[0] + ", " + initBuffer[1] + " }");
                }
            }
            // Dereferences transport without a check, so runCallLoop or rejoinCall must have
            // created the connection first.
            transport.sendPacket(initBuffer, initBuffer.length, false, quality2);
        }
    }

    public void processMetaPacket(byte metaCode, byte[] metaData, CallSession session) {
        if(FeatureFlags.enabled) System.out.println("Received meta packet " + metaCode);
        // Codes are dispatched by range first and then by exact value, so branch order matters:
        // every value up to Opcodes.TwentyOne is taken by the first two branches before any exact
        // match is tried.
        final int meta = unsignedByte(metaCode);

        //Update codec settings per quality spreadsheet
        if(meta <= Opcodes.Nine) {
            // Meta values at or below Opcodes.Nine are used directly as the Speex quality, and the
            // listener gets the quality-change key with that value; nothing happens without a
            // codec. The stored quality field is not changed, so lowerQuality and raiseQuality
            // keep stepping from the previous level.
            if(hasCodec()) {
                setSpeexQualityFromMeta(meta);
                String[] keys = new String[] { CallConstants.qualityChangeKey, Integer.toString(meta) };
                listener.setKeys(keys);
            }
        }
        else if(meta <= Opcodes.TwentyOne) {
            //NOOP Quality updates
            handleNoop(meta);
        }
        else if(meta == Opcodes.TwoHundredFortyNine) {
            //Control packet
            int rxRate = transport.getReceivedCount();
            //Reset counter
            transport.setReceivedCount(0);

            //Get control packet data
            ByteBuffer bb = ByteBuffer.wrap(metaData);
            // The control payload is read little-endian as byte code, int txRate, int maxRate,
            // byte retries, int runLength and int jitter level, so it needs at least 18 bytes.
            // rxRate, read just above, is the receive count since the previous control packet; it
            // is zeroed so the next report measures a fresh interval.
            bb.order(ByteOrder.LITTLE_ENDIAN);
            metaCode = bb.get();
            final int txRate = bb.getInt();
            final int maxRate = bb.getInt();
            final byte retries = bb.get();
            final int runLength = bb.getInt();
            final int jitderLevel = bb.getInt();

            if(FeatureFlags.enabled) System.out.println("Control Packet: " + txRate + "," + maxRate + "," + retries + "," + runLength + "," + jitderLevel);

            //Lost relative to total packets we've received so far
            session.setErrorCount(session.getErrorCount()+1);
            // runLength / txRate (integer division) is the number of control packets the peer has
            // sent, and errorCount counts the ones seen here plus those already inferred lost.
            // Example: txRate 50 and runLength 200 give 4 expected; with errorCount 3 after the
            // increment above, one control packet counts as lost.
            int control_packets_lost = (runLength / txRate)- session.getErrorCount();

            float rxLoss;

            // Loss is measured over the intervals covered. With one lost control packet, txRate 50
            // and rxRate 90 give 100 - 90/100*100 = 10 percent; with none lost, rxRate 45 gives 10
            // percent. Receiving more than expected gives a negative loss, which is stored as 0.
            if(control_packets_lost > 0) {
                rxLoss = 100f-(((float)rxRate / (float)(txRate*(control_packets_lost+1))) * 100f);

                // Each inferred lost control packet adds the same loss to the history, bumps
                // errorCount so it is not counted again, and adds one retry, which pushes the
                // adaptive logic toward lowering quality.
                for(int i =0; i < control_packets_lost; i++) {
                    session.setErrorCount(session.getErrorCount()+1);
                    if(rxLoss > 0) {
                        lossHistory.add(rxLoss);
                    } else {
                        lossHistory.add(0f);
                    }
                    session.setRetries(session.getRetries() + 1);
                }
                if(FeatureFlags.enabled) System.out.println("Previous " + control_packets_lost + " Control Packet(s) dropped.");
            }
            else {
                //Only looking at 1 packet
                rxLoss = 100f-(((float)rxRate / (float)txRate) * 100f);
            }
            if(FeatureFlags.enabled) System.out.println("Rxd since last control packet Rxd: " + rxRate);
            if(FeatureFlags.enabled) System.out.println("Rxd loss: " + rxLoss + "%");

            if(rxLoss > 0) {
                lossHistory.add(rxLoss);
            } else {
                lossHistory.add(0f);
            }

            // Only the Caller adapts. Each report above lossThreshold adds one to the session
            // retry counter and any other report subtracts one; reaching +2 lowers quality,
            // reaching -2 raises it, and both reset the counter. Example: with threshold 5, two
            // consecutive reports of 10 percent lower quality once.
            if(qualityAdaptive) {
                if(lossTracking) {
                    if(role == CallRole.Caller) {
                        if(rxLoss > lossThreshold) {
                            //Tx side
                            session.setRetries(session.getRetries() + 1);
                        } else {
                            session.setRetries(session.getRetries()-1);
                        }

                        if(session.getRetries() >= 2) {
                            lowerQuality();
                            session.setRetries(0);
                        } else if(session.getRetries() <= -2) {
                            raiseQuality();
                            session.setRetries(0);
                        }
                    }
                }
            }
        }
        else if(meta == Opcodes.TwoHundredFiftyFour) {
            //Magic number for out of credit
            session.setFinished(true);
            // Marks the session finished, which ends the runCallLoop loop on its next check.
            listener.setKey(CallConstants.outOfCreditText);
        }
        else if(meta == Opcodes.TwoHundredFiftyThree) {
            //Magic number for call on hold
            if(FeatureFlags.enabled) System.out.println("StandBy Received");
            listener.setKey("HoldCall");
            // onHold makes runCallLoop skip the audio pipeline and only poll periodically; the
            // next voice datagram clears it through resumeCallWithState.
            onHold = true;
        }
        else if(meta == Opcodes.TwoHundredFifty) {
            //Magic Number for busy
            session.setStatus("Busy");
            session.setFinished(true);
            listener.setKey(CallConstants.busyText);
        }
        else if(meta == Opcodes.TwoHundredFiftyFive) {
            ByteBuffer bb = ByteBuffer.wrap(metaData);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            metaCode = bb.get();
            // The stop payload is read little-endian as byte code, long talk time, long forward id
            // and float charge, 21 bytes in all; all three values go to the listener as strings.
            long talkTime = bb.getLong();
            long forwardId = bb.getLong();
            float callCharge = bb.getFloat();

            String[] keys = new String[] { CallConstants.stopText, "" + talkTime, "" + forwardId, ""+callCharge };
            listener.setKeys(keys);
            // the peer's hang-up is answered with the bye ack, which ends the peer's call loop
            if(!session.isFinished()) {
                // The sender thread starts before the session is marked finished below, so a
                // further stop packet arriving after the call has ended does not start another
                // sender.
                new Thread(new PacketSender(this, session)).start();
            }

            // A positive forward id ends the call with status CallEndStartConference instead of
            // CalleeHangUp; either way, runCallLoop returns that status.
            if(forwardId > 0) {
                session.setStatus("CallEndStartConference");
                session.setFinished(true);
            } else {
                session.setStatus("CalleeHangUp");
                session.setFinished(true);
            }
        }
        else if(meta == Opcodes.TwoHundredFortyEight) {
            //Magic number for Callback Avaiable for the caller hang up use cases
            //This packet will only be received if the callee is on WIFI
            if(!session.isRinging()) {
                // The ringing flag makes this run once per session. Because it has just been set,
                // isCalleeOnWifi reads back true, so the switch to Opcodes.Six depends only on
                // connectedViaWifi.
                session.setRinging(true);
                boolean isCalleeOnWifi = session.isRinging();
                boolean isCallerOnWiFi = this.connectedViaWifi;
                if(FeatureFlags.enabled) System.out.println("processMetaPacket: smartPacketVoipState.isCalleeOnWifi(): " + isCalleeOnWifi + ", callerOnWifi: " + isCallerOnWiFi);
                if(isCallerOnWiFi && isCalleeOnWifi) {
                    // Takes the current stream profile, whose count splitVideoPayload uses to
                    // recognise standalone video datagrams, and moves the codec, the stored
                    // quality and the listener mode to Opcodes.Six.
                    session.setStreamProfile(StreamProfile.getCurrent());

                    //Switch to highest supported quality
                    quality = Opcodes.Six;
                    this.speex.setQuality(Opcodes.Six);
                    listener.setMode(Opcodes.Six);
                    listener.setKey("UpdateQuality");
                }
            }
        }
    }

    /**
     * Port handed to CallSession.create; set it before runCallLoop.
     */
    private int callPort;

    public void setCallPort(int callPort) {
        this.callPort = callPort;
    }

    public void configureCodec(int encoding, int sampleRate, int channels, boolean enhancement, boolean lowpass, boolean denoise) {
        // Must run before the loop encodes audio; isSpeexReady reads the codec's initialized flag.
        speex.initCodec(encoding, sampleRate, channels, enhancement, lowpass, denoise);
    }

    public void recordAudioFrame(int start, boolean smallPacket, String path2, byte[] pendingFrames, byte[] encodedFrames) {
        // Runs only when recording is supported and has been switched on with setRecordingEnabled;
        // path2 is created as a directory tree if missing.
        if(recordingSupported && recordingEnabled) {
            File file = new File(path2);
            if (!file.exists()) {
                file.mkdirs();
            }

            byte[] encoded = new byte[320];

            // A small packet queues the given buffer as is (processOutgoingAudio passes the
            // silence frame). Otherwise 320 bytes are copied from pendingFrames starting at start;
            // for example, start 640 copies bytes 640 to 959.
            if(smallPacket) {
                audioQueue.offer(ByteBuffer.wrap(encodedFrames));
            } else {
                int i;
                for (i = 0; i < 320; i++) {
                    encoded[i] = pendingFrames[i + start];
                }

                audioQueue.offer(ByteBuffer.wrap(encoded));
            }

            // The first queued frame starts one PlayerRecordingTask on its own single-thread
            // executor; the flag keeps later calls from starting more.
            if (!videoWriterActive) {
                videoWriterActive = true;
                ExecutorService executor2 = Executors.newSingleThreadExecutor();
                executor2.execute(new PlayerRecordingTask(this, path2, this));
            }
        }
    }

    public void setCallId(long callerId) {
        // Stored as callerId and passed by runCallLoop as the fallback number to receiveAndProcess
        // and sendVoicePacket.
        this.callerId = callerId;
    }

    public void sendHoldPacket(CallSession session) {
        // Does nothing without a transport; runCallLoop sends this periodically while
        // resumePending is set.
        if (transport != null) {
            transport.sendCommand(Opcodes.TwoHundredFiftyThree, quality);
        }
    }

    /**
     * Answers the peer's hang-up with the same stop opcode (255).
     */
    public void sendByeAck(CallSession session) {
        // Does nothing when the transport has been cleared.
        if (transport != null) {
            transport.sendCommand(Opcodes.TwoHundredFiftyFive, quality);
        }
    }

    public void setNetworkInfo(StreamProfile screen) {
        // Passed to CallSession.create in runCallLoop, so it only takes effect when set before the
        // loop starts.
        this.networkInfo = screen;
    }

    public void resumeCall(ByteStream listener) {
        if (FeatureFlags.enabled) System.out.println("Call Resumed");
        // When a resume is pending, waits on this object's monitor for up to 2000 milliseconds. A
        // notify on the same object ends the wait early, and an interrupt is logged and ignored so
        // the resume still goes ahead. runCallLoop's 500 millisecond pause uses the same monitor.
        if (resumePending) {
            synchronized (this) {
                try {
                    this.wait(2000);
                } catch (InterruptedException e) {
                    if (FeatureFlags.enabled) System.out.println("Wait failed on ResumeCall()");
                    if (FeatureFlags.enabled) e.printStackTrace();
                }
            }
            listener.isClosed();
        }
        listener.setKey("Resumed!");
        // Clearing both flags lets runCallLoop run the full audio pipeline again on its next pass.
        onHold = false;
        resumePending = false;
    }

    public void resumeCallWithState(ByteStream listener, CallSession session) {
        if (FeatureFlags.enabled) System.out.println("Call Resumed");
        if (resumePending) {
            synchronized (this) {
                try {
                    this.wait(2000);
                } catch (InterruptedException e) {
                    if (FeatureFlags.enabled) System.out.println("Wait failed on ResumeCall()");
                    if (FeatureFlags.enabled) e.printStackTrace();
                }
            }
            listener.isClosed();
        }
        listener.setKey("Resumed!");
        // Same as resumeCall, except that the hold flags are cleared only when a session is given;
        // a null session still notifies the listener but leaves the call on hold.
        if (session != null) {
            onHold = false;
            resumePending = false;
        }
    }

    public void processOutgoingAudio(ByteStream listener, String currentNumber) {
        // Plays received audio. While the jitter buffer is running, it writes the 320-byte frame
        // at pendingCount * 320 of the receive buffer (pendingCount 3 gives offset 960) and
        // records the same slice.
        if(callState.isRunning()) {

            listener.write(callState.getReceiveBuffer(), callState.getPendingCount()*320, 320);
            recordAudioFrame(callState.getPendingCount()*320, false, getRecordPath(currentNumber), callState.getReceiveBuffer(), silenceFrame);

            // frameIndex counts buffered 320-byte frames: it rises by 5 per received packet in
            // handleVoicePacket and falls by 1 per played frame. maxBufferSize keeps its lowest
            // value since the last reset.
            callState.setFrameIndex(callState.getFrameIndex() - 1);

            if(callState.getFrameIndex() < callState.getMaxBufferSize()) {
                callState.setMaxBufferSize(callState.getFrameIndex());
            }

            //Check if we need to advance the jitter buffer (every 5 frames)
            if(callState.getFrameIndex() % 5 == 0) {
                // Every fifth played frame consumes one jitter slot, matching the five frames each
                // received packet adds.
                advanceJitterWindow(callState);

                //Check if the timer is up - if so, reset the jitter buffer
                if(callState.getLastPacketTime() >= (callState.getStartTime() + CallConstants.idleTimeoutMs)) {
                    // runCallLoop stamps lastPacketTime with the current time on every pass, so
                    // this resets the window once idleTimeoutMs has passed since the last reset;
                    // the check runs every five frames.
                    resetJitterWindow(callState);
                }
            }

            //Reset stuff to false
            callState.setPaused(false);
            // Clears the flags that receiveAndProcess set when it found nothing to play.
            callState.setMuted(false);
        }
        else {
            // While the buffer is not running, silence is played and recorded so playback and the
            // recording keep their pace.
            listener.write(silenceFrame, 0, 320);
            recordAudioFrame(0, true, getRecordPath(currentNumber), callState.getReceiveBuffer(), silenceFrame);
        }
    }

    public void setPendingAddress(String pendingAddress) {
        // Used as the number in the recording path, so only its value when the first frame is
        // recorded matters.
        this.pendingAddress = pendingAddress;
    }

    public void sendVoicePacket(String number, Long fallbackNumber) {
        int index = 1;
        // encodeAndSend raises sampleCount once per loop pass, so a datagram goes out only every
        // fifth pass, after which the count restarts at 0.
        if(callState.getSampleCount() == 5) {
            callState.setSampleCount(0);
            // A payload shorter than 9 bytes sends one pcmBuffer keep-alive and then only counts
            // retries. Once retries reach maxKeepAliveCount, the short payload itself is sent,
            // which resets the count to 0. Pending video is discarded meanwhile.
            if(callState.getPayloadLength() < 9 && callState.getRetries() < CallConstants.maxKeepAliveCount) {
                if(!callState.isKeepAliveSent()) {
                    transport.sendPacket(CallConstants.pcmBuffer, CallConstants.frameCount, false, quality);
                    addBytesSent(CallConstants.frameCount);
                    callState.setKeepAliveSent(true);
                } else {
                    callState.setRetries(callState.getRetries() + 1);
                }
                videoFrames.clear();
            } else {
                callState.setKeepAliveSent(false);
                List<ByteBuffer> frames;
                int dropped;
                // With interleaving on, one queued frame list is taken per datagram, and the queue
                // is emptied if more than 10 lists are waiting, so the backlog is dropped rather
                // than allowed to grow.
                if(videoInterleaved) {
                    frames = videoFrames.poll();
                    if(videoFrames.size() > 10) {
                        videoFrames.clear();
                    }
                    if(frames != null && frames.size() > 0 && frames.get(0).array().length > 0) {
                        byte[] firstFrame = frames.get(0).array();
                        int length = firstFrame.length;
                        // The estimated datagram size counts the video frame, its 4-byte length
                        // prefix, the voice payload and 28 more bytes, and must stay under 1500.
                        // Example: 1000 video bytes and 60 voice bytes give 1092, so both are
                        // merged into a 1064-byte payload; 1450 video bytes give 1542 and the
                        // frame is dropped.
                        int datagramSize = length + 4 + callState.getPayloadLength() + 28;
                        if(datagramSize < 1500) {
                            //Prefix the video frame with its length, then append the voice payload
                            byte[] lengthBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array();
                            // The layout is little-endian video length, video bytes, then the
                            // voice payload. The result is copied back into bigBuffer, which must
                            // be large enough to hold it, and payloadLength then covers all of it.
                            byte[] combined = new byte[length + 4 + callState.getPayloadLength()];
                            System.arraycopy(lengthBytes, 0, combined, 0, 4);
                            System.arraycopy(firstFrame, 0, combined, 4, length);
                            byte[] voice = callState.getBigBuffer();
                            length += 4;
                            System.arraycopy(voice, 0, combined, length, callState.getPayloadLength());
                            callState.setPayloadLength(combined.length);
                            System.arraycopy(combined, 0, callState.getBigBuffer(), 0, callState.getPayloadLength());
                            dropped = 0;
                        } else {
                            String message = "UDPLOSS: SEND: Dropping video frame that would result in datagram of size: "
                                    + datagramSize + ".  Speex: " + callState.getPayloadLength() + ", Video: " + length;
                            if(FeatureFlags.enabled) {
                                System.out.println(message);
                            }
                            // dropped stops the rest of this frame list from being sent below, so
                            // the whole list is lost while the voice still goes out alone.
                            dropped = 1;
                        }
                    } else {
                        dropped = 0;
                    }
                } else {
                    frames = null;
                    dropped = 0;
                }
                // Numbers whose numeric value starts with 1555 are replaced by fallbackNumber
                // before being used as the encoding key.
                if(StringUtils.isNumeric(number) && String.valueOf(Long.parseLong(number)).startsWith("1555")) {
                    number = String.valueOf(fallbackNumber);
                }
                // When the listener opened an encrypted stream (callState.isOutgoing, mirrored
                // into encryptionEnabled), the payload is replaced by the output of
                // listener.encode keyed by the number, which must then parse as a long.
                if(callState.isOutgoing()) {
                    byte[] payload = new byte[callState.getPayloadLength()];
                    System.arraycopy(callState.getBigBuffer(), 0, payload, 0, callState.getPayloadLength());
                    byte[] encrypted = listener.encode(payload, Long.parseLong(number));
                    callState.setPayloadLength(encrypted.length);
                    System.arraycopy(encrypted, 0, callState.getBigBuffer(), 0, callState.getPayloadLength());
                }
                transport.sendPacket(callState.getBigBuffer(), callState.getPayloadLength(), false, quality);
                addBytesSent(callState.getPayloadLength());
                // A sent datagram resets retries, so keep-alive counting restarts after every sent
                // payload.
                callState.setRetries(0);
                // The remaining buffers of the list go out as separate datagrams only when the
                // first buffer was merged and its first two bytes are not -1 and -40 respectively.
                // Each must be under 1500 bytes, and each is encoded like the voice payload when
                // the stream is encrypted.
                if(dropped == 0 && videoInterleaved && frames != null && frames.size() > 0 && frames.get(0).array().length > 0
                        && frames.get(0).get(0) != -1 && frames.get(0).get(1) != -40) {
                    int size = frames.size();
                    for(; index < size; index++) {
                        byte[] frame = frames.get(index).array();
                        if(frame.length < 1500) {
                            if(callState.isOutgoing()) {
                                byte[] payload = new byte[frame.length];
                                System.arraycopy(frame, 0, payload, 0, frame.length);
                                byte[] encrypted = listener.encode(payload, Long.parseLong(number));
                                transport.sendPacket(encrypted, encrypted.length, false, quality);
                            } else {
                                transport.sendPacket(frame, frame.length, false, quality);
                            }
                        } else {
                            String message = "UDPLOSS: SEND: Dropping video frame that would result in datagram of size: "
                                    + frame.length + ".";
                            if(FeatureFlags.enabled) {
                                System.out.println(message);
                            }
                        }
                    }
                }
            }
        }
    }

    public void recordMicFrame(String path2, byte[] frameData) {
        // Same gate as recordAudioFrame. Copies the first 320 bytes of frameData, which must be at
        // least that long, so later reads into the shared PCM frame do not change the queued copy.
        if(recordingSupported && recordingEnabled) {
            File file = new File(path2);
            if (!file.exists()) {
                file.mkdirs();
            }
            byte[] frame = new byte[320];
            System.arraycopy(frameData, 0, frame, 0, 320);
            videoQueue.offer(ByteBuffer.wrap(frame));
            // Starts one MicRecordingTask on a single-thread executor for the first frame, guarded
            // by its own flag.
            if (!audioWriterActive) {
                audioWriterActive = true;
                Executors.newSingleThreadExecutor().execute(new MicRecordingTask(this, path2, this));
            }
        }
    }

    protected void handleVoicePacket(DatagramPacket packet, CallSession session, String number, Long fallbackNumber) {
        // A datagram is accepted when byte 2 is -1, byte 3 is -40, or fewer than 18 slots are
        // filled; other voice datagrams arriving while the 18-slot ring is full are discarded.
        if(packet.getData()[2] == -1 || packet.getData()[3] == -40 || session.getJitterCount() < 18) {
            // Datagrams longer than frameSize on an unencrypted stream, and anything other than a
            // frameCount-length keep-alive on an encrypted one, need splitting or decoding;
            // everything else is stored unchanged.
            if(packet.getLength() != CallConstants.frameCount && (session.isOutgoing() || packet.getLength() > CallConstants.frameSize)) {
                if(!session.isOutgoing() && packet.getLength() > CallConstants.frameSize) {
                    byte[] voice = splitVideoPayload(packet.getData(), session);
                    if(voice != null) {
                        session.getFrames()[session.getWriteIndex()] = voice;
                    }
                } else if(session.isOutgoing()) {
                    // Encrypted datagrams are decoded with the same key rule as sendVoicePacket,
                    // and the packet's data is replaced by the decoded bytes, so the marker checks
                    // below read decoded bytes.
                    String key = StringUtils.isNumeric(number) && String.valueOf(Long.parseLong(number)).startsWith("1555") ? String.valueOf(fallbackNumber)
                            : number;
                    byte[] encrypted = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), 0, encrypted, 0, packet.getLength());
                    byte[] decrypted = listener.decode(encrypted, Long.parseLong(key));
                    packet.setData(decrypted);
                    // A decoded datagram longer than frameSize carries video and is split. When
                    // the split finds a standalone video datagram, it returns null and the slot is
                    // left untouched.
                    if(decrypted.length > CallConstants.frameSize) {
                        byte[] voice = splitVideoPayload(decrypted, session);
                        if(voice != null) {
                            session.getFrames()[session.getWriteIndex()] = voice;
                        }
                    } else {
                        session.getFrames()[session.getWriteIndex()] = decrypted;
                    }
                }
            } else {
                session.getFrames()[session.getWriteIndex()] = packet.getData();
            }
            //Advance the jitter buffer write position for non-video packets
            if(packet.getData()[2] != -1 && packet.getData()[3] != -40) {
                // Only datagrams whose bytes 2 and 3 are neither -1 nor -40 advance the ring: the
                // write index wraps at 18 (17 becomes 0), the filled-slot count rises by one, and
                // five frames are added to frameIndex.
                session.setWriteIndex(session.getWriteIndex() + 1);
                if(session.getWriteIndex() >= 18) {
                    session.setWriteIndex(session.getWriteIndex() - 18);
                }
                session.setJitterCount(session.getJitterCount() + 1);
                session.setFrameIndex(session.getFrameIndex() + 5);
            }
        }
    }

    public void setEncryptionEnabled(boolean encryptionEnabled) {
        // runCallLoop overwrites this on every pass from the listener-open result, so a value set
        // here mainly affects CallSession.create at the start of the loop.
        this.encryptionEnabled = encryptionEnabled;
    }

    public void encodeAndSend(boolean streamOpen, boolean echoCancel) {
        // The four appJNI calls differ only in the jitter slot passed (none while the buffer is
        // not running, otherwise the slot at playIndex) and in the two trailing flags (not
        // running, stream open). The return value becomes the payload length that sendVoicePacket
        // sends.
        if(!callState.isRunning()) {
            if(streamOpen) {
                callState.setPayloadLength(speex.appJNI(callState.getPcmFrame(), null, callState.getBigBuffer(), callState.getReceiveBuffer(), callState.getSampleCount(), callState.getPendingCount(), callState.getEncodedFrame(), echoCancel, true, true));
            } else {
                callState.setPayloadLength(speex.appJNI(callState.getPcmFrame(), null, callState.getBigBuffer(), callState.getReceiveBuffer(), callState.getSampleCount(), callState.getPendingCount(), callState.getEncodedFrame(), echoCancel, true, false));
            }
        } else {
            if(streamOpen) {
                callState.setPayloadLength(speex.appJNI(callState.getPcmFrame(), callState.getFrames()[callState.getPlayIndex()], callState.getBigBuffer(), callState.getReceiveBuffer(), callState.getSampleCount(), callState.getPendingCount(), callState.getEncodedFrame(), echoCancel, false, true));
            } else {
                callState.setPayloadLength(speex.appJNI(callState.getPcmFrame(), callState.getFrames()[callState.getPlayIndex()], callState.getBigBuffer(), callState.getReceiveBuffer(), callState.getSampleCount(), callState.getPendingCount(), callState.getEncodedFrame(), echoCancel, false, false));
            }
            // pendingCount walks 0 to 4 through the five 320-byte frames of the current slot, and
            // only moves while the buffer is running.
            callState.setPendingCount(callState.getPendingCount() + 1);
            if(callState.getPendingCount() == 5) {
                callState.setPendingCount(0);
            }
        }
        // Always advanced; sendVoicePacket resets it at 5.
        callState.setSampleCount(callState.getSampleCount() + 1);
    }

    public boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    /**
     * Splits a received datagram into its video part, which is queued, and its voice part.
     * @return the voice payload, or null if there is none.
     */
    public byte[] splitVideoPayload(byte[] data, CallSession session) {
        // Two layouts are recognised. A standalone video datagram, whose first byte is below the
        // stream profile's count and whose bytes 2 and 3 are -1 and -40, is copied whole to
        // mediaQueue and yields no voice. Otherwise the first 4 bytes are a little-endian video
        // length.
        byte[] voice = null;
        if(data[0] < session.getStreamProfile().getCount() && data[2] == -1 && data[3] == -40) {
            byte[] copy = new byte[data.length];
            System.arraycopy(data, 0, copy, 0, data.length);
            ByteBuffer buffer = ByteBuffer.wrap(copy);
            mediaQueue.offer(buffer);
        } else {
            byte[] lengthBytes = new byte[4];
            System.arraycopy(data, 0, lengthBytes, 0, 4);
            int videoLength = ByteBuffer.wrap(lengthBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // The length must be positive and fit in the rest of the data; otherwise nothing is
            // queued and null is returned. Example: 1064 bytes with length 1000 yield video bytes
            // 4 to 1003 and 60 voice bytes starting at 1004.
            if(videoLength > 0 && videoLength <= data.length - 4) {
                byte[] video = new byte[videoLength];
                System.arraycopy(data, 4, video, 0, videoLength);
                int voiceLength = data.length - (videoLength + 4);
                voice = new byte[voiceLength];
                videoLength += 4;
                System.arraycopy(data, videoLength, voice, 0, voiceLength);
                ByteBuffer buffer = ByteBuffer.wrap(video);
                // A video frame beginning 0, 0, -1, -40 is preceded in mediaQueue by the empty
                // buffer and sends the listener the ShowHdVideoUi key.
                if(data[4] == 0 && data[5] == 0 && data[6] == -1 && data[7] == -40) {
                    mediaQueue.offer(CallConstants.emptyBuffer);
                    listener.setKey("ShowHdVideoUi");
                }
                mediaQueue.offer(buffer);
            }
        }
        return voice;
    }

    public void addBytesSent(int length) {
        // Each datagram is counted with 28 extra bytes on top of its payload.
        bytesSent += length + 28;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void rejoinCall(CallSession session) {
        // Acts only when a rejoin has been requested and this session allows it. It is checked at
        // the top of every receive iteration, so a request set with setRejoinRequested is handled
        // on the next receive.
        if(rejoinRequested && this.rejoinAllowed) {
            String address = session.getRemoteNumber();
            int remotePort = session.getPort();
            RejoinSender sender = new RejoinSender(role);
            boolean accepted = false;
            // Up to three attempts. Each one resolves hostAddress plus the domain suffix and
            // stores the result as the session's remote number, including the attempt that
            // succeeds.
            for(int i = 0; i < 3; i++) {
                accepted = sender.sendRejoin(sessionId, this.port, hostAddress);
                address = HostResolver.resolveHost(hostAddress + HostResolver.domainSuffix);
                session.setRemoteNumber(address);
                if(accepted) {
                    break;
                }
            }
            if(FeatureFlags.enabled) {
                System.out.println(": Rejoin: Result:" + accepted);
            }
            // On acceptance, the old connection is closed and replaced by one to the resolved
            // address on the session's original port, and a RejoinTask starts on its own executor.
            if(accepted) {
                if(transport != null) {
                    transport.close();
                    transport = null;
                }
                transport = new UdpConnection(address, remotePort, 10, this.bufferDepth);
                Executors.newSingleThreadExecutor().execute(new RejoinTask(this, session));
                if(FeatureFlags.enabled) {
                    System.out.println(": Rejoin: Wifi state changed.  Rejoining call as " + role + ", using udp ip " + address
                            + ", and port " + remotePort);
                }
            } else if(FeatureFlags.enabled) {
                System.out.println(": Rejoin: Permission not given to rejoin as " + role
                        + " from the server, or the request failed.");
            }
            // Both flags are cleared whatever the result, so a failed rejoin is not retried until
            // it is requested again.
            rejoining = false;
            rejoinRequested = false;
            return;
        }
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public void receiveAndProcess(String number, Long fallbackNumber) {
        // Drains every available datagram. Each iteration first handles any pending rejoin, then
        // receives with a limit of 32766; the loop ends at the first empty receive.
        do {
            rejoinCall(callState);
            callState.setPacket((DatagramPacket) null);
            callState.setPacket(transport.receivePacket(32766));
            // With encryption on, datagrams of 9 bytes or more that are neither meta packets nor a
            // multiple of 16 bytes long are replaced by an empty 4-byte packet, which then counts
            // as a short packet. Example: a 100-byte datagram is replaced, while a 96-byte one
            // passes.
            if(isEncryptionEnabled() && callState.getPacket() != null && callState.getPacket().getLength() >= 9 && callState.getPacket().getLength() != CallConstants.frameSize
                    && callState.getPacket().getLength() % 16 != 0) {
                callState.setPacket(new DatagramPacket(new byte[4], 4));
            }
            if(callState.getPacket() == null) {
                // An empty receive starts the drop timer; once the timer reports elapsed, the call
                // finishes as CallDropped. With an empty buffer, playback is also marked muted.
                dropTimer.start();
                if(dropTimer.isElapsed()) {
                    callState.setStatus("CallDropped");
                    callState.setFinished(true);
                    listener.setKey(CallConstants.callDroppedText);
                }
                if(callState.getBufferLevel() == 0) {
                    callState.setMuted(true);
                }
                break;
            }
            if(dropTimer.isStarted()) {
                dropTimer.reset();
            }
            int length = callState.getPacket().getLength();
            bytesReceived = bytesReceived + length + 28;
            // Short datagrams pause playback only when nothing is buffered; datagrams of exactly
            // frameSize are meta packets; everything else is voice or video.
            if(length < 9 && callState.getBufferLevel() == 0) {
                callState.setPaused(true);
            } else if(length == CallConstants.frameSize) {
                processMetaPacket(callState.getPacket().getData()[0], callState.getPacket().getData(), callState);
            } else {
                if(onHold) {
                    resumeCallWithState(listener, callState);
                }
                // The very first voice datagram on a Wi-Fi app-to-app call sends command
                // TwoHundredFortyEight with quality 6 to the peer.
                if(!firstPacketReceived) {
                    firstPacketReceived = true;
                    if(connectedViaWifi && appToAppCall) {
                        System.out.println("firstVoIPPacketReceived: " + firstPacketReceived + ", isConnectedViaWifi: " + connectedViaWifi
                                + ", isAppToAppCall: " + appToAppCall);
                        transport.sendCommand(Opcodes.TwoHundredFortyEight, 6);
                    }
                }
                handleVoicePacket(callState.getPacket(), callState, number, fallbackNumber);
            }
        } while(callState.getPacket() != null);
        // A buffer level above 1 starts playback and 0 stops it. A level of exactly 1 keeps the
        // previous state, so playback does not toggle on every datagram.
        if(callState.getBufferLevel() > 1) {
            callState.setRunning(true);
        }
        if(callState.isMuted() && callState.isPaused()) {}
        if(callState.getBufferLevel() == 0) {
            callState.setRunning(false);
        }
    }

    public void setRejoinRequested(boolean rejoinRequested) {
        this.rejoinRequested = rejoinRequested;
    }

    public boolean isQualityChanged() {
        return qualityChanged;
    }

    public ArrayList<Float> getLossHistory() {
        return lossHistory;
    }

    public void setQualityLevel(int level) {
        if(hasCodec()) {
            // Without a codec, nothing changes. Otherwise the listener gets the charge-rate key
            // first, then the codec and stored quality are updated, and finally the listener gets
            // the quality-change key with the level.
            listener.setKey("UpdateChargeRate");
            String[] keys = new String[] { CallConstants.qualityChangeKey, "" + level };
            speex.setQuality(level);
            quality = level;
            listener.setKeys(keys);
        }
    }

    public void advanceJitterWindow(CallSession session) {
        // playIndex wraps at 18 like the write index. frameSize tracks the lowest number of filled
        // slots since the last reset, and each new low records the current frameIndex in
        // maxBufferSize.
        session.setPlayIndex(session.getPlayIndex() + 1);
        if(session.getPlayIndex() >= 18) {
            session.setPlayIndex(session.getPlayIndex() - 18);
        }
        session.setJitterCount(session.getJitterCount() - 1);
        if(session.getFrameSize() > session.getJitterCount()) {
            session.setFrameSize(session.getJitterCount());
            session.setMaxBufferSize(session.getFrameIndex());
        }
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setOnHold(boolean onHold) {
        this.onHold = onHold;
    }

    public UdpConnection getTransport() {
        return transport;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void resetJitterWindow(CallSession session) {
        // Trims the buffer to about two slots; surplus is how far the lowest fill since the last
        // reset stayed above 2. Example: a lowest fill of 5 skips 3 slots. extraFrames is then
        // maxBufferSize, as left by those advances, minus 15 and minus 2, and is added to
        // frameIndex when positive.
        int surplus = session.getFrameSize() - 2;
        int extraFrames = session.getMaxBufferSize() - 2;
        if(surplus > 0) {
            for(int i = 0; i < surplus; i++) {
                advanceJitterWindow(session);
            }
            extraFrames = session.getMaxBufferSize() - surplus * 5 - 2;
        }
        if(extraFrames > 0) {
            session.setFrameIndex(extraFrames + session.getFrameIndex());
        }
        // Restarts the idle period, and restarts the minimum tracking from the full 18 slots and
        // 90 frames.
        session.setStartTime(System.currentTimeMillis());
        session.setFrameSize(18);
        session.setMaxBufferSize(session.getFrameSize() * 5);
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setResumePending(boolean resumePending) {
        this.resumePending = resumePending;
    }

    public void clearTransport() {
        // Only sendHoldPacket and sendByeAck check for a missing transport; the send and receive
        // paths need a new one from runCallLoop or rejoinCall.
        transport = null;
    }

    public void setSpeexQuality(int level) {
        speex.setQuality(level);
    }

    public void sendPendingAddress(String currentNumber) {
        // Reads 320 bytes of microphone audio into the shared PCM frame only when the listener is
        // ready; otherwise encodeAndSend encodes the previous frame again. Each read is also
        // recorded.
        if(listener.isReady()) {
            listener.read(callState.getPcmFrame(), 0, 320);
            recordMicFrame(getRecordPath(currentNumber), callState.getPcmFrame());
        }
    }

    public void setQualityChanged(boolean qualityChanged) {
        this.qualityChanged = qualityChanged;
    }

    /**
     * Runtime switch for recording; both record methods also require recordingSupported.
     */
    private boolean recordingEnabled = false;
    private boolean rejoining = false;
    /**
     * Guards the single start of PlayerRecordingTask, which drains audioQueue.
     */
    private volatile boolean videoWriterActive = false;
    /**
     * Guards the single start of MicRecordingTask, which drains videoQueue.
     */
    private volatile boolean audioWriterActive = false;
    private StreamProfile networkInfo;
    private String pendingAddress;
    private long callerId;
    private final byte[] silenceFrame;

    /**
     * Main call loop, run on the dedicated call thread.
     * @return the terminal status of the call, such as "CallDropped".
     * @throws InterruptedException if interrupted while waiting.
     */
    public String runCallLoop() throws InterruptedException {
        // Replaces the static session, so every instance sees this one. Then opens the transport
        // to the session's remote number and port before sending the init packet.
        callState = CallSession.create(destination, callPort, encryptionEnabled, networkInfo);
        transport = new UdpConnection(callState.getRemoteNumber(), callState.getPort(), 10, bufferDepth);
        sendInitPacket(initByte, quality);

        // Runs until a meta packet, a drop or a hang-up finishes the session, or until the
        // listener stops being active.
        while(!callState.isFinished() && listener.isActive()) {
            callState.setLastPacketTime(System.currentTimeMillis());
            // The listener's open result decides whether the stream is encrypted, and
            // encryptionEnabled mirrors it for receiveAndProcess.
            callState.setOutgoing(listener.open(serverHost, callState.isOutgoing(), encryptedTransport));
            encryptionEnabled = callState.isOutgoing();

            final boolean isOpen = listener.isOpen();

            // The steps run in a fixed order. Receive fills the jitter ring, the microphone read
            // fills the PCM frame, encodeAndSend consumes the slot at playIndex and produces the
            // payload, processOutgoingAudio plays the result, and sendVoicePacket sends on every
            // fifth pass. The two branches differ only in the stream-open flag.
            if(!resumePending && !onHold) {
                if(isOpen) {
                    receiveAndProcess(serverHost, callerId);
                    sendPendingAddress(pendingAddress);
                    encodeAndSend(true, echoCancelEnabled);

                    processOutgoingAudio(listener, pendingAddress);

                    //Flushes to UDP only when we're ready
                    sendVoicePacket(serverHost, callerId);
                } else {
                    receiveAndProcess(serverHost, callerId);
                    sendPendingAddress(pendingAddress);
                    encodeAndSend(false, echoCancelEnabled);

                    processOutgoingAudio(listener, pendingAddress);

                    //Flushes to UDP only when we're ready
                    sendVoicePacket(serverHost, callerId);
                }
            } else {
                // On hold or while awaiting resume, work happens at most once per
                // connectTimeoutMs. While resumePending is set, a hold packet is sent; while on
                // hold, a keep-alive and a receive run, and the receive can resume the call when
                // voice arrives.
                if(callState.getLastPacketTime() >= (callState.getCreatedAt()+CallConstants.connectTimeoutMs)) {
                    if(resumePending) {
                        //Send holding packet
                        sendHoldPacket(callState);
                    } else if(onHold) {
                        //Send keep-alive packet and poll for incoming data
                        this.transport.sendPacket(CallConstants.pcmBuffer, CallConstants.frameCount, false, this.quality);
                        this.addBytesSent(CallConstants.frameCount);
                        receiveAndProcess(serverHost, this.callerId);
                    }
                    // Restamping createdAt makes the timeout periodic.
                    callState.setCreatedAt(System.currentTimeMillis());
                }
                synchronized (this) {
                    // Pauses 500 milliseconds between hold checks; a notify on this object wakes
                    // it early.
                    this.wait(500);
                }
            }
        }
        return callState.getStatus();
    }

    private String recordPath = "";

    public String getRecordPath(String currentNumber) {
        synchronized (fileLock) {
            // Built once per instance on first use and then returned for every later number, so
            // all recordings of a call share one path.
            if(StringUtils.isEmpty(recordPath)) {

                final String timeStr = formatTimestamp(Calendar.getInstance());

                //Strip leading '00'
                String cleanedNumber = null;

                // A leading 00 is removed, so 0044123 becomes 44123. No separator is inserted, so
                // basePath must end with one, and currentNumber must not be null on the first
                // call.
                if(currentNumber.startsWith("00")) {
                    cleanedNumber = currentNumber.replaceFirst("00", "");
                } else {
                    cleanedNumber = currentNumber;
                }

                recordPath = this.basePath+ cleanedNumber + "_" + timeStr;
                File file = new File(recordPath);

                return recordPath;
            } else {
                return recordPath;
            }
        }
    }

    /**
     * Currently does nothing.
     */
    public void handleNoop(int qualityMeta) {}

    /**
     * Sets the Speex quality from a meta packet value.
     * @param meta the meta packet value.
     */
    public void setSpeexQualityFromMeta(int meta) {
        // Passes the meta value straight to the codec, without the hasCodec guard that
        // processMetaPacket applies first.
        setSpeexQuality(meta);
    }

    public void setAppToAppCall(boolean appToAppCall) {
        this.appToAppCall = appToAppCall;
    }

    private int bytesSent = 0;

    public int getBytesSent() {
        return bytesSent;
    }

    public void setConnectedViaWifi(boolean connectedViaWifi) {
        this.connectedViaWifi = connectedViaWifi;
    }

    private int bytesReceived = 0;

    public int getBytesReceived() {
        return bytesReceived;
    }

    public void setRejoining(boolean rejoining) {
        this.rejoining = rejoining;
    }

    public void lowerQuality() {
        // Steps down the ladder Six, Two, One, Zero. Any other stored quality, such as a level set
        // by a meta packet, is left unchanged and only logged; qualityChanged is set in every
        // case.
        qualityChanged = true;
        if (quality == Opcodes.Six) {
            setQualityLevel(Opcodes.Two);
            listener.setKey("UpdateQuality");
        } else if (quality == Opcodes.Two) {
            setQualityLevel(Opcodes.One);
            listener.setKey("UpdateQuality");
        } else if (quality == Opcodes.One) {
            setQualityLevel(Opcodes.Zero);
            listener.setKey("UpdateQuality");
        } else {
            if (FeatureFlags.enabled) System.out.println("Quality set at minimum, unable to reduce further");
        }
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public void raiseQuality() {
        // Steps up the ladder Zero, One, Two, Six. A stored quality off that ladder is only
        // logged, though qualityChanged is still set.
        qualityChanged = true;
        if (quality == Opcodes.Zero) {
            setQualityLevel(Opcodes.One);
            listener.setKey("UpdateQuality");
        } else if (quality == Opcodes.One) {
            setQualityLevel(Opcodes.Two);
            listener.setKey("UpdateQuality");
        } else if (quality == Opcodes.Two) {
            setQualityLevel(Opcodes.Six);
            listener.setKey("UpdateQuality");
        } else {
            if (FeatureFlags.enabled) System.out.println("Quality set at maximum, unable to increase further");
        }
    }

    public boolean isConnectedViaWifi() {
        return connectedViaWifi;
    }

    public boolean isUseAlternateInit() {
        return useAlternateInit;
    }

    public boolean isRejoining() {
        return rejoining;
    }

    public CallRole getRole() {
        return role;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isSpeexReady() {
        // False without a codec; otherwise the codec's own initialized flag.
        if(speex == null) {
            return false;
        } else {
            return speex.initialized;
        }
    }

    public void releaseCodec() {
        if(speex != null) {
            speex.release();
        }
    }

    public boolean hasCodec() {
        return speex != null;
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

}
